/*
 * Stand-in for Crashlytics (a crash-report service): what the app reports is written to the
 * platform log under the tag "Crashlytics" instead of being sent anywhere.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        android.util.Log.w(TAG, "Non-fatal exception", throwable);
    }

    public static void log(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
