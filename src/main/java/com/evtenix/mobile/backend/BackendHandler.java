/*
 * Keeps one lazily created instance that builds a fixed set of service handlers and hands them
 * out, and adds helpers that coordinate them. The helpers report errors, start a VIN lookup, load
 * a vehicle's history from saved data or Carfax, remove a vehicle and cancel its confirmed
 * service, and build map URLs. Asynchronous work reports back to callers only through
 * ObservationCenter notifications keyed by an observer data ID. All handlers are created in init
 * before getInstance first returns, so callers never see them unset.
 */
package com.evtenix.mobile.backend;

import com.evtenix.app.MainActivity;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.squareup.picasso.Picasso;

import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class BackendHandler {

    /**
     * Stays null until the first getInstance call, then holds the same object for the life of the
     * process.
     */
    private static BackendHandler instance;
    private FirebaseHandler firebaseHandler = null;
    private ChromedataHandler chromedataHandler = null;
    private MotorVehicleLookupHandler motorVehicleLookupHandler = null;
    private CarfaxHandler carfaxHandler = null;
    private MileageHandler mileageHandler = null;
    private StripeHandler stripeHandler = null;
    private BookeoHandler bookeoHandler = null;
    private ScheduleHandler scheduleHandler = null;
    private TaxjarHandler taxjarHandler = null;
    private CalendarEventsHandler calendarHandler = null;
    private FeedbackHandler feedbackHandler = null;
    private SlickReportHandler slickReportHandler = null;


    /**
     * The new object is stored before init runs, but init completes before this call returns, so
     * every handler getter returns a created handler.
     */
    public static BackendHandler getInstance() {

        if( instance == null) {

            instance = new BackendHandler();
            instance.init();
        }

        return instance;
    }

    private void init() {

        firebaseHandler = new FirebaseHandler();
        chromedataHandler = new ChromedataHandler();
        motorVehicleLookupHandler = new MotorVehicleLookupHandler();
        carfaxHandler = new CarfaxHandler();
        mileageHandler = new MileageHandler();
        stripeHandler = new StripeHandler();
        bookeoHandler = new BookeoHandler();
        scheduleHandler = new ScheduleHandler();
        taxjarHandler = new TaxjarHandler();
        calendarHandler = new CalendarEventsHandler();
        feedbackHandler = new FeedbackHandler();
        slickReportHandler = new SlickReportHandler();
    }

    public FirebaseHandler getFirebaseHandler() {
        return firebaseHandler;
    }

    public ChromedataHandler getChromedataHandler() { return  chromedataHandler; }

    public MotorVehicleLookupHandler getMotorVehicleLookupHandler() { return motorVehicleLookupHandler; }

    public CarfaxHandler getCarfaxHandler() { return carfaxHandler; }
    
    public MileageHandler getMileageHandler() { return  mileageHandler; }

    public StripeHandler getStripeHandler() { return stripeHandler; }

    public BookeoHandler getBookeoHandler() { return bookeoHandler; }

    public ScheduleHandler getScheduleHandler() { return scheduleHandler; }

    public TaxjarHandler getTaxjarHandler() { return  taxjarHandler; }

    public FeedbackHandler getFeedbackHandler() { return  feedbackHandler; }

    public SlickReportHandler getSlickReportHandler() { return  slickReportHandler; }

    /**
     * Fills in a connectivity message when the given one is empty, then logs it. Observers are
     * notified only when an ID is given. Any exception is logged as a warning and never rethrown.
     */
    public void sendError(String message, String observerDataID) {

        try {

            if( Util.isEmpty(message )) {
                message = "Please make sure your device can connect to the internet.";
            }

            Log.e(message);

            if( observerDataID != null ) {

                ObservationCenter.getInstance().notifyObservers(observerDataID, message);
            }
        }
        catch(Exception e) {

            Log.w(e);
        }
    }

    /**
     * Starts the lookup on a new thread with no result or error callbacks, so anything it finds
     * must be delivered by the lookup handler itself.
     */
    public void getVehiclesByVIN(final String vin) {

        this.motorVehicleLookupHandler.findVehiclesWithVIN(vin)
                .subscribeOn(Schedulers.newThread())
                .subscribe();
    }

    public void loadVehicleHistory(Vehicle vehicle, boolean refresh, String observerDataID) {

        // Without a forced refresh, try the locally saved history before querying Carfax
        if( !refresh && Util.isEmpty(vehicle.getHistory()) ) {

            // Loads saved history into the vehicle. If it is still empty afterwards, the method
            // falls through to the Carfax request below.
            vehicle.updateSavedHistory();

            if( !Util.isEmpty(vehicle.getHistory()) ) {

                if( !Util.isEmpty(observerDataID)) {

                    ObservationCenter.getInstance().notifyObservers(observerDataID);
                }

                this.mileageHandler.updateMileageIfNecessary(vehicle);
                Log.d("Vehicle history found locally (vin = %s)", vehicle.getVin());
                return;
            }
        }

        // These are captured before parsing because parseCarfaxData writes the new oil change
        // fields onto the same vehicle.
        final long oilChangeDate = vehicle.getOilChangeDate();
        final long oilChangeDueDate = vehicle.getOilChangeDueDate();

        this.carfaxHandler.getCarfaxHistory(vehicle.getVin())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(response -> {

                    BackendHandler.getInstance().getCarfaxHandler().parseCarfaxData(response, vehicle);

                    final float oilChangeMileage = vehicle.getOilChangeMileage();
                    final int oilChangeSource = vehicle.getOilChangeSource();
                    final long parsedOilChangeDate = vehicle.getOilChangeDate();

                    // Oil info is rewritten only when the parsed data says Carfax is the source.
                    if( oilChangeSource == Vehicle.VehicleMileageSource.carfax.ordinal()) {

                        boolean dataChanged = false;

                        // This compares the parsed date against the one captured before parsing.
                        // For example, a saved date of 1000 and a parsed date of 2000 set
                        // dataChanged. A saved date of 0 never does.
                        if( oilChangeDate > 0 && vehicle.getOilChangeDate() >  oilChangeDate) {
                            dataChanged = true;
                        }

                        // The values are written back when a due date already existed or the
                        // change date moved forward.
                        if( oilChangeDueDate > 0 || dataChanged ) {

                            vehicle.setOilInfo(oilChangeMileage, oilChangeSource, parsedOilChangeDate);
                        }
                    }

                    this.mileageHandler.updateMileageIfNecessary(vehicle);

                    if( !Util.isEmpty(observerDataID)) {

                        ObservationCenter.getInstance().notifyObservers(observerDataID);
                    }

                }, e -> {

                    // The error path still notifies observers, so screens waiting on this ID are
                    // released even when the request fails.
                    Log.w(e);

                    if( !Util.isEmpty(observerDataID)) {

                        ObservationCenter.getInstance().notifyObservers(observerDataID);
                    }

                });

    }

    /**
     * Steps run in order: detach from the current user, clear owner, name and cached history,
     * remove the vehicle in Firebase, then cancel its confirmed schedule. An exception at any step
     * skips the rest and is only logged.
     */
    public void handleVehicleRemove(Vehicle vehicle, String cancellationNotice) {

        try {

            this.firebaseHandler.getCurrentUser().removeVehicle(vehicle);
            vehicle.setOwner("");
            vehicle.setFriendlyName("");
            vehicle.removeCachedHistory();

            this.firebaseHandler.removeVehicleForCurrentUser(vehicle, null);

            // The lookup is keyed by VIN, so it can still find the schedule after the vehicle was
            // removed from the user above.
            VehicleSchedule vehicleSchedule = this.firebaseHandler.getCurrentUser()
                    .getScheduleByVin(vehicle.getVin(), VehicleSchedule.ScheduleStatus.confirmed);

            this.scheduleHandler.handleCancelService(vehicle, vehicleSchedule, cancellationNotice, true);
        }
        catch( Exception e) {

            Log.w(e);
        }
    }



    public String createMapUrl(double latitude, double longitude) {

        try {

            // Locale.US keeps a decimal point in the coordinates, and %f prints six decimals; 40.5
            // becomes "40.500000".
            final String url = String.format(Locale.US, "https://maps.google.com/maps?q=%f,%f", latitude, longitude);
            Log.d("Google Map Url = %s", url);
            return url;
        }
        catch(Exception e) {

            Log.w(e);
        }

        // Returns null only when formatting or logging throws.
        return null;
    }

    public String createMapUrl(String address) {

        try {

            // The address text is inserted exactly as given.
            final String url = String.format("http://maps.google.com/maps?q=%s", address);
            Log.d("Google Map Url = %s", url);
            return url;
        }
        catch(Exception e) {

            Log.w(e);
        }

        return null;
    }

    public String createStaticMapUrl(double latitude, double longitude) {

        try {

            final String markerUrl = BackendHandler.getInstance().getFirebaseHandler().getConfig().getMapMarkerUrl();
            final String apiKey = Util.getValueFromMetaData(MainActivity.getInstance(), "com.google.android.geo.API_KEY");

            // The base URL comes from the staticmap.url system property, or a default when it is
            // unset. The same coordinates serve as both the map centre and the marker position,
            // and the marker icon comes from the Firebase config.
            String mapUrl = String.format(Locale.US, "%s?center=%f,%f&zoom=%d&size=250x270&sensor=false&markers=scale:1|icon:%s|%f,%f",
                    System.getProperty("staticmap.url", "https://maps.google.com/maps/api/staticmap"), latitude, longitude, Constant.MapZoomFactor, markerUrl, latitude, longitude);

            if (!Util.isEmpty(apiKey)) {

                // The API key is appended only when the app metadata provides one.
                mapUrl = String.format("%s&key=%s", mapUrl, apiKey);
            }

            if (!Util.isEmpty(mapUrl)) {
                // Prefetches the image into Picasso's cache so a later load of the same URL can be
                // served from it.
                Picasso.get().load(mapUrl).fetch();
            }

            Log.d("Static Map Url = %s", mapUrl);
            return mapUrl;
        }
        catch(Exception e) {
            Log.w(e);
        }

        return null;
    }

    public CalendarEventsHandler getCalendarHandler() {
        return calendarHandler;
    }

}
