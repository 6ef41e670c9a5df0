package com.evtenix.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.evtenix.app.EvteNixApplication;
import com.evtenix.mobile.model.database.Vehicle;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for text, dates, mileage, prices, maps and device state.
 */
public class Util {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static String validateNullString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null and empty values both give the fallback.
     */
    public static String validateNullString(String value, String fallback) {
        return isEmpty(value) ? fallback : value;
    }

    /**
     * Formats in the default time zone and locale.
     */
    public static String unixTimeToDateString(long time, String pattern, TimeUnit unit) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(unit.toMillis(time)));
    }

    /**
     * Parsing is strict, so "13/45/20" is rejected. Returns 0 when the text cannot be parsed.
     */
    public static long dateStringToUnixTime(String date, String pattern, TimeUnit unit) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(false);
            return unit.convert(format.parse(date).getTime(), TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns null when the date cannot be parsed with fromPattern.
     */
    public static String changeDateFormat(String date, String fromPattern, String toPattern) {
        long time = dateStringToUnixTime(date, fromPattern, TimeUnit.MILLISECONDS);
        return time == 0 ? null : unixTimeToDateString(time, toPattern, TimeUnit.MILLISECONDS);
    }

    /**
     * Month, day with its ordinal suffix, and year, e.g. "June 21st, 2017".
     */
    public static String unixTimeToSpecialDateString(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String suffix = (day >= 11 && day <= 13) ? "th"
                : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
        return unixTimeToDateString(millis, "MMMM d'" + suffix + "', yyyy", TimeUnit.MILLISECONDS);
    }

    /**
     * Whole days from the given time to now.
     */
    public static long daysAgo(long millis) {
        return daysUntil(millis, System.currentTimeMillis());
    }

    /**
     * Whole days from one time to another; negative when to is earlier than from.
     */
    public static long daysUntil(long from, long to) {
        return TimeUnit.MILLISECONDS.toDays(to - from);
    }

    /**
     * fibonacci(0) is 0 and fibonacci(1) and fibonacci(2) are 1.
     */
    public static int fibonacci(int n) {
        int previous = 1, current = 0;
        for (int i = 0; i < n; i++) {
            int next = previous + current;
            previous = current;
            current = next;
        }
        return current;
    }

    /**
     * Rounded whole miles with grouping commas, e.g. 45210.4 gives "45,210".
     */
    public static String floatToMiles(float miles) {
        return String.format(Locale.US, "%,d", Math.round((double) miles));
    }

    /**
     * The inverse of floatToMiles: commas are ignored, and text that is not a number gives 0.
     */
    public static float milesToFloat(String miles) {
        try {
            float value = Float.parseFloat(miles.replace(",", "").trim());
            return Float.isNaN(value) || Float.isInfinite(value) ? 0 : value;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Cents as dollars, e.g. 1250 gives "$12.50".
     */
    public static String formattedPrice(int cents) {
        return String.format(Locale.US, "$%.2f", cents / 100.0);
    }

    /**
     * Names a Vehicle.VehicleMileageSource ordinal for "Updated via %s" texts.
     */
    public static String getMileageSourceString(int source) {
        Vehicle.VehicleMileageSource[] sources = Vehicle.VehicleMileageSource.values();
        if (source <= 0 || source >= sources.length) {
            return "unknown";
        }
        return sources[source] == Vehicle.VehicleMileageSource.carfax ? "CARFAX" : sources[source].name();
    }

    /**
     * Map.getOrDefault for devices below API 24: the default is given only when the key is absent.
     */
    public static Object getOrDefault(Map<String, String> map, String key, Object defaultValue) {
        return map != null && map.containsKey(key) ? map.get(key) : defaultValue;
    }

    /**
     * Reads an application meta-data string from the manifest; null when it is missing.
     */
    public static String getValueFromMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception ex) {
            Log.w(ex);
            return null;
        }
    }

    /**
     * HMAC-SHA256 of the message with the key, Base64 encoded without line breaks.
     */
    public static String generateSHA256(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception ex) {
            Log.w(ex);
            return null;
        }
    }

    public static boolean isAlphaNumeric(String value) {
        return value != null && value.matches("[A-Za-z0-9]+");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Buckets of an OrientationEventListener angle, 90 degrees wide and centred on 0, 90, 180 and
     * 270. ORIENTATION_UNKNOWN (-1) is in none of them.
     */
    public static boolean isPortrait(int degrees) {
        return degrees >= 315 || (degrees >= 0 && degrees < 45);
    }

    public static boolean isLandscape(int degrees) {
        return degrees >= 45 && degrees < 135;
    }

    public static boolean isReversePortrait(int degrees) {
        return degrees >= 135 && degrees < 225;
    }

    public static boolean isReverseLandscape(int degrees) {
        return degrees >= 225 && degrees < 315;
    }

    /**
     * Rounds half up to the given number of decimals, e.g. 3.14159 to 2 places gives 3.14.
     */
    public static double roundToPlaces(double value, int places) {
        double factor = Math.pow(10, places);
        return Math.round(value * factor) / factor;
    }

    public static TreeSet<String> sortedKeySet(Set<String> keys) {
        return new TreeSet<>(keys);
    }

    public static String bundleVersionName() {
        try {
            Context context = EvteNixApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            Log.w(ex);
            return "";
        }
    }

    public static int bundleVersionCode() {
        try {
            Context context = EvteNixApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            Log.w(ex);
            return 0;
        }
    }
}
