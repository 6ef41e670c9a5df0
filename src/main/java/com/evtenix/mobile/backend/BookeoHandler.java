/*
 * Talks to the Bookeo REST API through a Retrofit interface whose answers are raw JSON strings,
 * and writes what comes back into the schedule state shared through BackendHandler's schedule
 * handler. Every public call first looks up the package's three keys and gives up when any is
 * missing. getProducts fills the order state's product map, refreshAvailableSlots rebuilds a month
 * of free days and then notifies its observer, and addHold stores a hold id on the current
 * schedule. bookSlot books the slot, saves the schedule, and only when handleNotification hears
 * that the save ended does it save the order and notify web signups. cancelBooking returns an
 * Observable that sends nothing until subscribed.
 */
package com.evtenix.mobile.backend;

import android.annotation.SuppressLint;

import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.rest.ServiceGenerator;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Triple;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.OrderState;
import com.evtenix.mobile.model.local.VehicleScheduleDay;
import com.evtenix.mobile.model.local.VehicleScheduleService;
import com.evtenix.mobile.model.local.VehicleScheduleSlot;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Bookeo (API v2) for the booking flow: the account's products, the free slots of a package, a
 * hold on the picked slot, the booking itself and its cancellation. The keys come per package
 * from _config/bookeo/<package> (apiKey, productId, secretKey).
 */
public class BookeoHandler implements ObservationCenter.ObserverListener {

    /**
     * ISO 8601 with the zone offset, e.g. "+02:00", or "Z" at zero offset; used both to send the
     * slot range and to read slot and booking times.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /**
     * Key under which this handler listens for the end of the schedule save started by bookSlot;
     * the listener removes itself on its first notification.
     */
    private static final String SCHEDULE_SAVED_OBSERVER = "bookeo_schedule_saved_observer";
    private BookeoApiInterface apiInterface = null;
    // The booked order and the observer to answer, kept while the schedule is being stored
    private OrderState bookedOrderState = null;
    private String bookedObserverKey = null;

    /**
     * Each call returns the response body as one String, which the handler parses with org.json;
     * the account keys travel as query parameters through the QueryMap.
     */
    public interface BookeoApiInterface {
        @GET("settings/products")
        @Headers("Accept: application/json")
        Observable<String> getProductsObservable(@QueryMap Map<String, String> params);

        @GET("availability/slots")
        @Headers("Accept: application/json")
        Observable<String> getSlotsObservable(@QueryMap Map<String, String> params);

        @POST("holds")
        @Headers("Accept: application/json")
        Observable<String> postHoldObservable(@QueryMap Map<String, String> params, @Body RequestBody hold);

        @POST("bookings")
        @Headers("Accept: application/json")
        Observable<String> postBookingObservable(@QueryMap Map<String, String> params, @Body RequestBody booking);

        @DELETE("bookings/{bookingId}")
        @Headers("Accept: application/json")
        Observable<String> deleteBookingObservable(@Path("bookingId") String bookingId, @QueryMap Map<String, String> params);
    }

    public BookeoHandler() {
        // Retrofit resolves the relative paths below against this base, which must end in a slash;
        // the system property "bookeo.url" can replace the default.
        apiInterface = ServiceGenerator.createServiceRxString(BookeoApiInterface.class, System.getProperty("bookeo.url", "https://api.bookeo.com/v2/"));
    }

    // Keys of the package's Bookeo account: apiKey, productId, secretKey
    private Triple<String, String, String> getBookeoKeys(String packageName) {
        Triple<String, String, String> keys = BackendHandler.getInstance().getFirebaseHandler().getConfig().getBookeoAPIKey(packageName);
        // A missing part counts the same as missing keys, so callers need only one null check.
        if (keys == null || Util.isEmpty(keys.first()) || Util.isEmpty(keys.second()) || Util.isEmpty(keys.third())) {
            Log.e("Bookeo keys are unavailable for %s", packageName);
            return null;
        }
        return keys;
    }

    /**
     * Only apiKey and secretKey go here; each caller adds productId where that request needs it. A
     * new map is returned each time, so callers can add their own parameters.
     */
    private HashMap<String, String> getAuthParams(Triple<String, String, String> keys) {
        HashMap<String, String> params = new HashMap<>();
        params.put("apiKey", keys.first());
        params.put("secretKey", keys.third());
        return params;
    }

    /**
     * One participant, used by both the hold and the booking so that both ask for the same party.
     */
    private JSONObject getParticipants() throws Exception {
        JSONObject number = new JSONObject();
        number.put("peopleCategoryId", "Cadults");
        number.put("number", 1);
        JSONObject participants = new JSONObject();
        participants.put("numbers", new JSONArray().put(number));
        return participants;
    }

    /**
     * A new SimpleDateFormat is made per call because the class is not thread-safe and these
     * helpers run on both the io and the main thread; times are written in the default time zone.
     */
    private String formatTime(long timeMs) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(timeMs));
    }

    /**
     * Inside a subscribe callback a ParseException from here goes to that subscription's error
     * handler.
     */
    private long parseTime(String time) throws Exception {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time).getTime();
    }

    // The message of a Bookeo error answer, else the exception's own
    private String getErrorMessage(Throwable error) {
        try {
            if (error instanceof HttpException) {
                // Reads the "message" field of the error body; a body that is not JSON falls
                // through to the catch and then to the exception's own message.
                return new JSONObject(((HttpException) error).response().errorBody().string()).optString("message", error.getMessage());
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
        return error.getMessage();
    }

    @SuppressLint("CheckResult")
    public void getProducts(String packageName) {
        try {
            Triple<String, String, String> keys = getBookeoKeys(packageName);
            if (keys == null) {
                return;
            }
            // Results are handled on an io thread, not the main thread; nothing is notified on
            // success.
            apiInterface.getProductsObservable(getAuthParams(keys))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(result -> {
                        // productId -> name of the account's products
                        HashMap<String, String> productMap = new HashMap<>();
                        // An answer without "data" still replaces the current map, with an empty
                        // one.
                        JSONArray products = new JSONObject(result).optJSONArray("data");
                        if (products != null) {
                            for (int i = 0; i < products.length(); i++) {
                                JSONObject product = products.getJSONObject(i);
                                // A product without "productId" makes getString throw, and the
                                // whole answer then goes to the error handler.
                                productMap.put(product.getString("productId"), product.optString("name"));
                            }
                        }
                        BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setBookeoProductMap(productMap);
                    }, err -> {
                        Log.w(err);
                        BackendHandler.getInstance().sendError(getErrorMessage(err), null);
                    });
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    @SuppressLint("CheckResult")
    public void refreshAvailableSlots(String packageName, long startMs, String observerKey) {
        try {
            Triple<String, String, String> keys = getBookeoKeys(packageName);
            if (keys == null) {
                BackendHandler.getInstance().sendError("Bookeo settings are unavailable", observerKey);
                return;
            }

            // Whole days for one month from the requested date (or the next unloaded date), never in the past
            VehicleScheduleService service = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService();
            // A startMs of zero or less means no date was requested, so the next unloaded date is
            // used; otherwise the earlier of the two wins.
            long start = service.getAvailableStartDate();
            if (startMs > 0 && (start <= 0 || startMs < start)) {
                start = startMs;
            }
            Calendar from = Calendar.getInstance();
            // Clamped to now so past days are never asked for; with nothing loaded and no request,
            // the range starts today.
            from.setTimeInMillis(Math.max(start, System.currentTimeMillis()));
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);
            Calendar end = (Calendar) from.clone();
            // One calendar month on; Calendar clamps the day, so the 31st becomes the last day of
            // a shorter next month.
            end.add(Calendar.MONTH, 1);

            HashMap<String, String> params = getAuthParams(keys);
            params.put("productId", keys.second());
            // The request starts at now rather than midnight when the range begins today, so hours
            // already gone are not asked for.
            params.put("startTime", formatTime(Math.max(from.getTimeInMillis(), System.currentTimeMillis())));
            params.put("endTime", formatTime(end.getTimeInMillis()));
            // Only one page is requested and read; this sets its size.
            params.put("itemsPerPage", "300");

            // Day keys in yyyy-MM-dd sort as text in date order, which lets the range check below
            // use compareTo.
            final String firstDay = Util.unixTimeToDateString(from.getTimeInMillis(), "yyyy-MM-dd", TimeUnit.MILLISECONDS);
            final String lastDay = Util.unixTimeToDateString(end.getTimeInMillis(), "yyyy-MM-dd", TimeUnit.MILLISECONDS);
            apiInterface.getSlotsObservable(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Days of the range are replaced by what Bookeo has free now
                        HashMap<String, VehicleScheduleDay> days = service.getAvailableDays();
                        Iterator<String> loaded = days.keySet().iterator();
                        while (loaded.hasNext()) {
                            String day = loaded.next();
                            // firstDay is included and lastDay excluded, the same span as the
                            // request; old days are removed before adding, so a day with no free
                            // slots now disappears.
                            if (day.compareTo(firstDay) >= 0 && day.compareTo(lastDay) < 0) {
                                loaded.remove();
                            }
                        }

                        JSONArray slots = new JSONObject(result).optJSONArray("data");
                        if (slots != null) {
                            for (int i = 0; i < slots.length(); i++) {
                                JSONObject json = slots.getJSONObject(i);
                                // The eventId is what a later hold or booking names to pick this
                                // slot.
                                VehicleScheduleSlot slot = new VehicleScheduleSlot(parseTime(json.getString("startTime")), parseTime(json.getString("endTime")), json.getString("eventId"));
                                String dayKey = Util.unixTimeToDateString(slot.getStart(), "yyyy-MM-dd", TimeUnit.MILLISECONDS);
                                VehicleScheduleDay day = days.get(dayKey);
                                if (day == null) {
                                    day = new VehicleScheduleDay();
                                    days.put(dayKey, day);
                                }

                                Calendar slotStart = Calendar.getInstance();
                                slotStart.setTimeInMillis(slot.getStart());
                                int hour = slotStart.get(Calendar.HOUR_OF_DAY);
                                // Buckets by the local start hour: 11:59 is morning, 16:30 has
                                // hour 16 and is afternoon, 17:00 is evening.
                                if (hour < 12) {
                                    day.getMorning().add(slot);
                                }
                                else if (hour < 17) {
                                    day.getAfternoon().add(slot);
                                }
                                else {
                                    day.getEvening().add(slot);
                                }
                            }
                        }
                        Log.d("Bookeo slots loaded from %s to %s", firstDay, lastDay);

                        // The observer hears success here; on failure it gets the error through
                        // sendError with the same key.
                        if (!Util.isEmpty(observerKey)) {
                            ObservationCenter.getInstance().notifyObservers(observerKey);
                        }
                    }, err -> {
                        Log.w(err);
                        BackendHandler.getInstance().sendError(getErrorMessage(err), observerKey);
                    });
        }
        catch (Exception e) {
            // Covers failures while building the request, before anything is sent.
            Log.w(e);
            BackendHandler.getInstance().sendError(e.getMessage(), observerKey);
        }
    }

    @SuppressLint("CheckResult")
    public void addHold(String packageName) {
        try {
            Triple<String, String, String> keys = getBookeoKeys(packageName);
            VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
            if (keys == null || slot == null) {
                BackendHandler.getInstance().sendError("Unable to hold the selected time", null);
                return;
            }

            // The hold id is later set on this object, even if the current schedule changes before
            // the answer arrives.
            VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
            HashMap<String, String> params = getAuthParams(keys);
            // Without this, Bookeo would keep the earlier hold alongside the new one.
            if (!Util.isEmpty(schedule.getHoldId())) {
                // Picking another slot gives up the earlier hold
                params.put("previousHoldId", schedule.getHoldId());
            }

            JSONObject hold = new JSONObject();
            hold.put("productId", keys.second());
            hold.put("eventId", slot.getEventId());
            hold.put("participants", getParticipants());

            apiInterface.postHoldObservable(params, RequestBody.create(MediaType.parse("application/json"), hold.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(result -> {
                        // Only stored; bookSlot gets the hold id from its caller as holdId.
                        String holdId = new JSONObject(result).getString("id");
                        schedule.setHoldId(holdId);
                        Log.d("Bookeo hold %s for %s", holdId, slot.getEventId());
                    }, err -> {
                        Log.w(err);
                        BackendHandler.getInstance().sendError(getErrorMessage(err), null);
                    });
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    @SuppressLint("CheckResult")
    public void bookSlot(VehicleScheduleSlot slot, String holdId, JSONArray customFields, OrderState stripeOrderState, String packageName, String completionObserverKey) {
        try {
            Triple<String, String, String> keys = getBookeoKeys(packageName);
            if (keys == null || slot == null) {
                BackendHandler.getInstance().sendError("Bookeo booking is unavailable", completionObserverKey);
                return;
            }

            // Null names and email become empty strings, so the customer always carries these
            // keys; a phone entry is added only when there is a number.
            User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
            JSONObject customer = new JSONObject();
            customer.put("firstName", Util.validateNullString(user.getFirstName()));
            customer.put("lastName", Util.validateNullString(user.getLastName()));
            customer.put("emailAddress", Util.validateNullString(user.getEmailAddress()));
            if (!Util.isEmpty(user.getPhoneNumber())) {
                JSONObject phone = new JSONObject();
                phone.put("number", user.getPhoneNumber());
                phone.put("type", "mobile");
                customer.put("phoneNumbers", new JSONArray().put(phone));
            }
            if (customFields != null) {
                customer.put("customFields", customFields);
            }

            JSONObject booking = new JSONObject();
            booking.put("productId", keys.second());
            booking.put("eventId", slot.getEventId());
            booking.put("customer", customer);
            booking.put("participants", getParticipants());

            HashMap<String, String> params = getAuthParams(keys);
            // Turns the hold on this slot into the booking.
            if (!Util.isEmpty(holdId)) {
                params.put("previousHoldId", holdId);
            }

            apiInterface.postBookingObservable(params, RequestBody.create(MediaType.parse("application/json"), booking.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(result -> {
                        JSONObject json = new JSONObject(result);
                        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
                        schedule.setBookingId(json.getString("bookingNumber"));
                        schedule.setStartTime(parseTime(json.getString("startTime")));
                        schedule.setEndTime(parseTime(json.getString("endTime")));
                        // The status is stored by its ordinal, and dateStatus records when it
                        // changed.
                        schedule.setStatus(VehicleSchedule.ScheduleStatus.confirmed.ordinal());
                        schedule.setDateStatus(System.currentTimeMillis());
                        Log.d("Bookeo booking %s for %s", schedule.getBookingId(), slot.getEventId());

                        // Store the schedule, then, once stored (two user writes at once would have the
                        // second rebuild the user without the new order), the order, which answers the
                        // observer, then tell the web
                        bookedOrderState = stripeOrderState;
                        bookedObserverKey = completionObserverKey;
                        // Registered before the save starts, so a save that finishes at once still
                        // reaches handleNotification.
                        ObservationCenter.getInstance().addObserver(SCHEDULE_SAVED_OBSERVER, this);
                        BackendHandler.getInstance().getFirebaseHandler().saveVehicleSchedule(schedule, SCHEDULE_SAVED_OBSERVER);
                    }, err -> {
                        Log.w(err);
                        BackendHandler.getInstance().sendError(getErrorMessage(err), completionObserverKey);
                    });
        }
        catch (Exception e) {
            Log.w(e);
            BackendHandler.getInstance().sendError(e.getMessage(), completionObserverKey);
        }
    }

    @Override
    public void handleNotification(String notification, Object... data) {
        if (notification.equals(SCHEDULE_SAVED_OBSERVER)) {
            ObservationCenter.getInstance().removeObserver(SCHEDULE_SAVED_OBSERVER, this);
            // A non-null first item is the save's error message; the order is then not saved and
            // the booking's observer gets the error.
            if (data != null && data[0] != null) {
                BackendHandler.getInstance().sendError((String) data[0], bookedObserverKey);
                return;
            }
            BackendHandler.getInstance().getScheduleHandler().saveSelectedOrder(bookedOrderState, bookedObserverKey);
            BackendHandler.getInstance().getScheduleHandler().notifyWebSignups(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser(),
                    BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule());
        }
    }

    /**
     * Emits false when there is no booking id, true once Bookeo accepts the delete, and an error
     * when the keys are missing or the request fails; no schedulers are set, so the subscriber
     * chooses them.
     */
    public Observable<Boolean> cancelBooking(String bookingId, String packageName) {
        // Nothing was booked with Bookeo, so there is nothing to cancel there
        if (Util.isEmpty(bookingId)) {
            return Observable.just(false);
        }

        Triple<String, String, String> keys = getBookeoKeys(packageName);
        if (keys == null) {
            return Observable.error(new Exception("Bookeo settings are unavailable"));
        }

        return apiInterface.deleteBookingObservable(bookingId, getAuthParams(keys))
                .map(result -> {
                    Log.d("Bookeo booking %s canceled", bookingId);
                    return true;
                });
    }
}
