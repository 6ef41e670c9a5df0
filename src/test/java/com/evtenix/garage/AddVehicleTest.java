/*
 * Drives the add-vehicle flow through the app's own screens, using helpers inherited from AppRun
 * to sign up, click, wait and read views, and checks the screens, the VIN lookup's progress steps
 * and what ends up in Firebase. Each test signs up a fresh account and, where the steps matter,
 * registers stepRecorder before the lookup begins, so the steps list collects every progress value
 * VinLookup posts. The private helpers then play the device's part: answering the camera
 * permission request, finding the barcode capture intent and handing back its result, and reading
 * back stored vehicles and feedback sent to the web back end.
 */
package com.evtenix.garage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.evtenix.AppRun;
import com.evtenix.app.AnyOrientationCaptureActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.MotorVehicleLookupHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;
import com.evtenix.mobile.model.local.VinLookup;
import com.evtenix.mobile.ui.v1.screens.AddVehicleConfirmationScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.ManualVinScreen;
import com.evtenix.mobile.ui.v1.screens.ScanAddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleLookupScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleNameScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.mobile.ui.v1.views.CustomTextInputView;
import com.evtenix.standin.StandInServer;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.completed;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.failed;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.failedHistory;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.failedSpecs;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.findingHistory;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.findingSpecs;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.findingVIN;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.locatedHistory;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.locatedSpecs;
import static com.evtenix.mobile.model.local.VinLookup.VINLookupProgress.locatedVIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a vehicle by its VIN: typed (job 9), scanned (job 8), and the VINs the app turns away. */
public class AddVehicleTest extends AppRun {
    /**
     * A VIN whose lookup succeeds at every step; used for the typed flow, the missing-history case
     * and the cleared-state case.
     */
    private static final String HONDA = "1HGCR2F3XFA027534";
    /**
     * The VIN entered by the scanned-barcode flow.
     */
    private static final String TOYOTA = "4T1BF1FK6GU261847";
    /**
     * Put in the garage before the refused-VIN checks, so entering it again is turned away as a
     * duplicate.
     */
    private static final String FORD = "1FADP3F24JL305112";
    /** Known to MOTOR, but without its attributes (body style). */
    private static final String NISSAN = "3N1CN7AP7EL861238";
    /**
     * A VIN the lookup cannot find: its steps stop at findingVIN then failed.
     */
    private static final String UNKNOWN = "1G1ZD5ST8KF148390";

    /** The lookup's steps as VinLookup posts them (ObservationCenter keeps listeners weakly). */
    private final List<Object> steps = new ArrayList<>();
    /**
     * Keeps only args[0] of each notification, the progress value compared against the
     * VINLookupProgress constants.
     */
    private final ObservationCenter.ObserverListener stepRecorder = (name, args) -> steps.add(args[0]);

    /**
     * The full typed path: the "nearby" dialog, AddVehicle, ScanAddVehicle, ManualVin, the lookup,
     * confirmation, naming, then the dashboard and the stored record.
     */
    @Test
    public void typedVinEndsOnDashboard() {
        signUp("vin.typed@example.com");
        // Registered before the VIN is entered, so the first step, findingVIN, is not missed.
        ObservationCenter.getInstance().addObserver("vehicle_vin_status_observer", stepRecorder);
        click(R.id.addVehicleButton);
        assertEquals("ARE YOU NEARBY THE VEHICLE?", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(AddVehicleScreen.class);
        click(R.id.addVinButton);
        waitForScreen(ScanAddVehicleScreen.class);
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        enterVin(HONDA);

        // Read the moment VehicleLookup opens, because that screen moves on by itself once the
        // lookup finishes.
        assertEquals(HONDA, lookupVin());
        // Steps arrive asynchronously, so the list is compared only after the label for the last
        // step shows.
        waitFor("the lookup's last step", () -> text(R.id.infoLabel).equals("Let's finish adding your vehicle"));
        // The order a fully successful lookup posts: find and locate the VIN, then specs, then
        // history, then completed.
        assertEquals(List.of(findingVIN, locatedVIN, findingSpecs, locatedSpecs, findingHistory, locatedHistory, completed), steps);

        waitForScreen(AddVehicleConfirmationScreen.class);
        assertEquals("Honda Accord LX", text(R.id.vehicleTitleLabel));
        assertEquals("- 2015 -", text(R.id.modelYearLabel));
        assertEquals("2.4L L4 DOHC 16V", text(R.id.specificationLabel));
        // The interval labels show MOTOR's figures, the same 7500 and 12 checked on the stored
        // vehicle below.
        assertEquals("7500 Miles", text(R.id.durationMilesLabel));
        assertEquals("12 Months", text(R.id.durationMonthsLabel));
        assertEquals("LAST OIL CHANGE DATE", text(R.id.serviceHistoryLabel));
        assertEquals("June 30th, 2017", text(R.id.serviceDateLabel));
        // The mileage is comma-grouped and follows a leading space and "@".
        assertEquals(" @ 30,118 MILES", text(R.id.serviceMilesLabel));
        // Chromedata's picture of the car, in its colour, replaces the placeholder
        waitFor("Chromedata's picture", () -> this.<ImageView>view(R.id.vehicleImage).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) this.<ImageView>view(R.id.vehicleImage).getDrawable()).getBitmap().getPixel(10, 10) == 0xff8a1c24);

        click(R.id.myVehicleButton);
        waitForScreen(VehicleNameScreen.class);
        type(R.id.textInputView, "Daily");
        click(R.id.addVehicleButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("Daily", text(R.id.friendlyNameLabel));

        // The uid ties the per-user index to the vehicle record checked next.
        String uid = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getUid();
        // The user's vehicles map holds each VIN as a key with the value true.
        assertEquals(Boolean.TRUE, stored("users/" + uid + "/vehicles/" + HONDA));
        Vehicle vehicle = storedVehicle(HONDA);
        assertEquals(uid, vehicle.getOwner());
        assertEquals("Daily", vehicle.getFriendlyName());
        // Comparing lists makes one failure show all eight values at once.
        assertEquals(List.of("2015", "Honda", "Accord", "LX", "2.4L L4 DOHC 16V", "14261", "20", "12402"),
                List.of(vehicle.getYear(), vehicle.getMake(), vehicle.getModel(), vehicle.getTrim(), vehicle.getEngineDesc(),
                        vehicle.getMotorBaseVehicleId(), vehicle.getMotorSubModelId(), vehicle.getMotorEngineId()));
        // The picture is kept as a URL ending in the VIN, so only the suffix is checked.
        assertTrue(vehicle.getImage().endsWith("/chromedata/media/" + HONDA + ".png"));
        // Carfax: the last oil change and the odometer of the latest service
        assertEquals("06/30/2017", new SimpleDateFormat("MM/dd/yyyy").format(new Date(vehicle.getOilChangeDate())));
        // The latest service's odometer, 30118, is used for both the last oil change and the
        // current mileage.
        assertEquals(30118f, vehicle.getOilChangeMileage(), 0);
        assertEquals(30118f, vehicle.getCurrentMileage(), 0);
        // Sources are stored as enum ordinals, so reordering VehicleMileageSource would change
        // what stored values mean.
        assertEquals(Vehicle.VehicleMileageSource.carfax.ordinal(), vehicle.getMileageSource());
        // MOTOR's manufacturer specs
        assertEquals("4DR Sedan", vehicle.getStyle());
        assertEquals(7500f, vehicle.getOilIntervalMiles(), 0);
        assertEquals(Vehicle.VehicleOilSpecSource.motor.ordinal(), vehicle.getOilSpecSource());
        assertEquals(12, vehicle.getOilIntervalMonths());
        // In this data the severe interval, 3750 miles and 6 months, is half the normal 7500 miles
        // and 12 months.
        assertEquals(3750f, vehicle.getOilIntervalMilesSevere(), 0);
        assertEquals(6, vehicle.getOilIntervalMonthsSevere());
        assertEquals(4.4, vehicle.getOilVolumeQuarts(), 0);
        assertEquals("0W-20", vehicle.getOilWeight());
        assertEquals("15400-PLM-A02", vehicle.getOilFilterOEM());
        assertEquals("P215/55R17", vehicle.getTireSize());
        assertEquals(List.of("32", "32"), List.of(vehicle.getTirePressureFront(), vehicle.getTirePressureRear()));
        assertEquals(List.of("76622-T2A-A01", "76632-T2A-A01"), List.of(vehicle.getWiperLeftOEM(), vehicle.getWiperRightOEM()));
        assertEquals("29", vehicle.getOilPlugTorque());
        assertTrue(vehicle.getOilLampResetDesc().startsWith("With the ignition ON, press SEL/RESET"));
        // the service history is kept on the device, newest first
        vehicle.updateSavedHistory();
        List<VehicleHistoryServiceEvent> history = vehicle.getHistory();
        // Four service events; index 0 is the newest, at 30118 miles, and index 3 the oldest.
        assertEquals(4, history.size());
        assertEquals(30118f, history.get(0).getOdometer(), 0);
        assertEquals(List.of("Oil and filter changed", "Vehicle serviced"), history.get(3).getItems());
    }

    /**
     * The same flow with the VIN from a barcode instead of typing.
     */
    @Test
    public void scannedVinEndsOnDashboard() {
        signUp("vin.scanned@example.com");
        openScanAddVehicle();
        click(R.id.scanButton);
        // The permission request is read from the activity's shadow, which records the last one
        // made.
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
        // The scan button asks for the camera alone.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(request.requestedPermissions));
        answerPermission(request, true);

        // Only reached once the permission is granted; captureStarted skips any other intents
        // started for a result.
        Intent capture = captureStarted();
        assertNotNull(capture);
        // Handing back RESULT_OK with the code starts the lookup without ManualVin.
        scanResult(capture, TOYOTA);

        assertEquals(TOYOTA, lookupVin());
        waitForScreen(AddVehicleConfirmationScreen.class);
        assertEquals("Toyota Camry SE", text(R.id.vehicleTitleLabel));
        assertEquals("January 25th, 2018", text(R.id.serviceDateLabel));
        click(R.id.myVehicleButton);
        waitForScreen(VehicleNameScreen.class);
        type(R.id.textInputView, "Camry");
        click(R.id.addVehicleButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("Camry", text(R.id.friendlyNameLabel));
        assertEquals(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getUid(), storedVehicle(TOYOTA).getOwner());
    }

    /**
     * A refused camera starts no capture; a rationale comes before asking again; a cancelled
     * capture looks nothing up; ManualVin's scan button leads to the lookup too.
     */
    @Test
    public void scanNeedsTheCameraAndAResult() {
        signUp("vin.camera@example.com");
        openScanAddVehicle();
        ShadowActivity activity = shadowOf(controller.get());
        click(R.id.scanButton);
        // Set before the denial is answered, so the next click on the scan button shows the
        // rationale dialog instead of asking at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermission(activity.getLastRequestedPermission(), false);
        // A refusal starts no capture and leaves the user on ScanAddVehicle.
        assertNull(captureStarted());
        assertTrue(screen() instanceof ScanAddVehicleScreen);

        click(R.id.scanButton);
        assertEquals("Camera permission is needed to scan barcode!", dialogText(R.id.descLabel));
        // Kept to compare by identity: a new request object proves the dialog's button asked
        // again.
        ShadowActivity.PermissionsRequest before = activity.getLastRequestedPermission();
        clickInDialog(R.id.primaryButton);
        assertFalse(before == activity.getLastRequestedPermission());
        answerPermission(activity.getLastRequestedPermission(), true);

        Intent capture = captureStarted();
        assertNotNull(capture);
        // A cancelled capture hands back no data.
        activity.receiveResult(capture, Activity.RESULT_CANCELED, null);
        // A full second lets any lookup that wrongly started move the screen away before the
        // check.
        run(1000);
        assertTrue(screen() instanceof ScanAddVehicleScreen);
        // Cleared so the scan button on ManualVin asks for nothing and goes straight to capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);

        // ManualVin's own scan button: its result reaches ScanAddVehicle's view, still attached beneath
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        click(R.id.scanVinButton);
        capture = captureStarted();
        assertNotNull(capture);
        scanResult(capture, UNKNOWN);
        assertEquals(UNKNOWN, lookupVin());
        // UNKNOWN ends in the no-match dialog whichever scan button supplied it.
        waitFor("the no-match dialog", () -> dialog().isShowing() && "No vehicle match".equals(dialogText(R.id.titleLabel)));
    }

    /**
     * A lookup that finds nothing offers to tell the back end and stores no vehicle.
     */
    @Test
    public void unknownVinEndsInNoMatchAndSendsFeedback() {
        signUp("vin.unknown@example.com");
        ObservationCenter.getInstance().addObserver("vehicle_vin_status_observer", stepRecorder);
        openScanAddVehicle();
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        enterVin(UNKNOWN);

        waitForScreen(VehicleLookupScreen.class);
        waitFor("the no-match dialog", () -> dialog().isShowing() && "No vehicle match".equals(dialogText(R.id.titleLabel)));
        // A failed VIN search skips the specs and history steps entirely.
        assertEquals(List.of(findingVIN, failed), steps);
        assertEquals("VIN#", text(R.id.titleLabel));
        assertEquals("Hmm... We couldn't find your vehicle record", text(R.id.infoLabel));

        clickInDialog(R.id.primaryButton);
        // With an empty garage, leaving the no-match dialog returns to Welcome.
        waitForScreen(WelcomeScreen.class);
        // Feedback reaches the web back end asynchronously, so the test polls for it before
        // reading it.
        waitFor("the feedback", () -> feedbackFrom("vin.unknown@example.com") != null);
        String feedback = feedbackFrom("vin.unknown@example.com");
        // The feedback body is matched as JSON text, including the VIN that failed.
        assertTrue(feedback, feedback.contains("\"message\":\"The app was unable to find my VIN: " + UNKNOWN + "\""));
        assertTrue(feedback, feedback.contains("\"category\":\"general\""));
        // Nothing is written under vehicles for a VIN that was not found.
        assertNull(stored("vehicles/" + UNKNOWN));
    }

    /** Malformed VINs and one already in the garage stay on ManualVin; a failed lookup returns to the garage. */
    @Test
    public void refusedVinsStayOnManualVin() {
        signUp("vin.refused@example.com");
        // Adding FORD first fills the garage, which the duplicate check and the dashboard return
        // both depend on.
        addVehicle(FORD, "Focus");
        // Clears dialogs still showing after the add so they cannot hide the add button.
        dismissDialogs();
        // With a vehicle already in the garage, the add button goes straight to AddVehicle without
        // the "nearby" dialog.
        click(R.id.addVehicleButton);
        waitForScreen(AddVehicleScreen.class);
        click(R.id.addVinButton);
        waitForScreen(ScanAddVehicleScreen.class);
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);

        // too short; an O; letters among the last five
        for (String vin : new String[] {"1FADP3F24JL30511", "1FADP3F24JL3O5112", "1FADP3F24JL30511X"}) {
            // Each malformed VIN is refused before any lookup, with the same error label.
            enterVin(vin);
            // Half a second lets any wrong navigation happen before checking the screen stayed
            // put.
            run(500);
            assertTrue(vin, screen() instanceof ManualVinScreen);
            assertEquals(View.VISIBLE, view(R.id.errorLabel).getVisibility());
            assertEquals("Please enter a valid VIN", text(R.id.errorLabel));
        }

        // the garage is checked on the upper-cased VIN
        enterVin(FORD.toLowerCase());
        // A lowercase VIN passes the format check, and once upper-cased it matches FORD in the
        // garage, so the refusal comes as an Error dialog.
        waitFor("the refusal", () -> dialog().isShowing() && "Error".equals(dialogText(R.id.titleLabel)));
        assertEquals("A vehicle with that VIN has already been registered.", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        // Dismissing the refusal keeps the user on ManualVin to try again.
        assertTrue(screen() instanceof ManualVinScreen);

        enterVin(UNKNOWN);
        waitForScreen(VehicleLookupScreen.class);
        waitFor("the no-match dialog", () -> dialog().isShowing() && "No vehicle match".equals(dialogText(R.id.titleLabel)));
        clickInDialog(R.id.primaryButton);
        // Unlike the empty-garage case, leaving the no-match dialog here lands on the dashboard
        // showing the existing vehicle.
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("Focus", text(R.id.friendlyNameLabel));
    }

    /** Carfax turning the request away leaves the vehicle without history, and the lookup still completes. */
    @Test
    public void lookupWithoutHistoryStillCompletes() {
        signUp("vin.nohistory@example.com");
        // Written into the app's config before the lookup starts, so the history request is made
        // with a key the service refuses.
        FirebaseDatabase.getInstance().getReference("_config").child("carfax").child("apiKey").setValue("revoked");
        ObservationCenter.getInstance().addObserver("vehicle_vin_status_observer", stepRecorder);
        openScanAddVehicle();
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        enterVin(HONDA);

        waitForScreen(AddVehicleConfirmationScreen.class);
        // The history step fails, yet completed still follows and confirmation opens.
        assertEquals(List.of(findingVIN, locatedVIN, findingSpecs, locatedSpecs, findingHistory, failedHistory, completed), steps);
        assertEquals("Honda Accord LX", text(R.id.vehicleTitleLabel));
        assertEquals("NO SERVICE HISTORY FOUND", text(R.id.serviceHistoryLabel));
        // INVISIBLE rather than GONE, so the date label keeps its space in the layout.
        assertEquals(View.INVISIBLE, view(R.id.serviceDateLabel).getVisibility());
    }

    /** MOTOR without the vehicle's attributes: no specs, the oil defaults stay, and the lookup still completes. */
    @Test
    public void lookupWithoutSpecsStillCompletes() {
        signUp("vin.nospecs@example.com");
        ObservationCenter.getInstance().addObserver("vehicle_vin_status_observer", stepRecorder);
        openScanAddVehicle();
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        // NISSAN's attributes are missing at MOTOR, so the specs step fails.
        enterVin(NISSAN);

        waitForScreen(AddVehicleConfirmationScreen.class);
        assertEquals(List.of(findingVIN, locatedVIN, findingSpecs, failedSpecs, findingHistory, locatedHistory, completed), steps);
        assertEquals("Nissan Versa S", text(R.id.vehicleTitleLabel));
        // With no specs, the labels show the default 5000 miles and 6 months instead of MOTOR's
        // figures.
        assertEquals("5000 Miles", text(R.id.durationMilesLabel));
        assertEquals("6 Months", text(R.id.durationMonthsLabel));
        // Read from the lookup state, since the vehicle is not stored until it is named.
        Vehicle vehicle = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState().getVehicleToAdd();
        // The oil spec source stays slick, the default, rather than motor.
        assertEquals(Vehicle.VehicleOilSpecSource.slick.ordinal(), vehicle.getOilSpecSource());
        assertNull(vehicle.getStyle());
        assertNull(vehicle.getTireSize());
    }

    /** The lookup state cleared (as the dashboard does) while the lookup's picture is still on its way. */
    @Test
    public void lookupStateClearedBeforeThePictureArrives() {
        // Checks that clearing the lookup state mid-lookup neither stops nor breaks the lookup
        // already running.
        signUp("vin.cleared@example.com");
        MotorVehicleLookupHandler lookup = BackendHandler.getInstance().getMotorVehicleLookupHandler();
        // Dropping the cached picture forces Picasso to fetch it again, so it is still on its way
        // when the state is cleared.
        Picasso.get().invalidate(server.url() + "/chromedata/media/" + HONDA + ".png");
        lookup.findVehiclesWithVIN(HONDA).subscribe();
        // The state object is kept before clearing so its progress can still be watched.
        VinLookup state = lookup.getVinLookupState();
        lookup.clearVinLookupState();
        // The held state still reaches completed after the handler has let it go.
        waitFor("the picture", () -> state.getProgress() == completed);
    }

    /** ManualVin offers a text keyboard, and the app closed as it opens does not crash. */
    @Test
    public void manualVinClosedAsItOpens() {
        signUp("vin.closed@example.com");
        openScanAddVehicle();
        // performClick is called directly, and the screen is checked at once, so ManualVin is on
        // screen with no run time in between.
        view(R.id.dontSeeButton).performClick();
        assertTrue(screen() instanceof ManualVinScreen);
        EditorInfo keyboard = new EditorInfo();
        // Having the edit text fill in an EditorInfo shows what keyboard the system would be asked
        // for.
        this.<CustomTextInputView>view(R.id.textInputView).getEditText().onCreateInputConnection(keyboard);
        // Masking with TYPE_MASK_CLASS keeps only the input class and ignores flags such as caps.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        // Restarting while ManualVin has only just opened must bring the app back on Welcome.
        start();
        assertTrue(screen() instanceof WelcomeScreen);
    }

    /** From Welcome: the "nearby" dialog, AddVehicle, ScanAddVehicle. */
    private void openScanAddVehicle() {
        // Assumes an empty garage, where the add button first asks whether the user is near the
        // vehicle.
        click(R.id.addVehicleButton);
        clickInDialog(R.id.primaryButton);
        waitForScreen(AddVehicleScreen.class);
        click(R.id.addVinButton);
        waitForScreen(ScanAddVehicleScreen.class);
    }

    /**
     * The text goes straight into the input view, skipping typing, and addVinButton here is
     * ManualVin's submit.
     */
    private void enterVin(String vin) {
        this.<CustomTextInputView>view(R.id.textInputView).setText(vin);
        click(R.id.addVinButton);
    }

    /** The system's answer to the permission request, as the device hands it to the activity. */
    private void answerPermission(ShadowActivity.PermissionsRequest request, boolean granted) {
        // Granting before the callback means a later permission check inside the app also sees the
        // camera allowed.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The results array has one entry, matching the single permission each request in these
        // tests asks for.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        // Lets the app react to the answer, for example by starting the capture, before the caller
        // checks.
        run(500);
    }

    /**
     * The capture activity started for a result (ZXing's scan on AnyOrientationCaptureActivity,
     * locked, silent), or null; the system's permission prompts are passed over.
     */
    private Intent captureStarted() {
        // Each call removes the intents it reads from the shadow's queue, so a later call sees
        // only newer ones.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(controller.get()).getNextStartedActivityForResult();
        } while (started != null && !"com.google.zxing.client.android.SCAN".equals(started.intent.getAction()));
        // Null when the queue runs out with no scan started, as after a refused camera.
        if (started == null) {
            return null;
        }
        assertEquals(AnyOrientationCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The capture must be started with the orientation locked and the beep off.
        assertTrue(started.intent.getBooleanExtra("SCAN_ORIENTATION_LOCKED", false));
        assertFalse(started.intent.getBooleanExtra("BEEP_ENABLED", true));
        return started.intent;
    }

    /** The VIN VehicleLookup shows, read as soon as it opens (the lookup moves on by itself). */
    private String lookupVin() {
        // The screen appears asynchronously after submitting, so the helper polls until it is
        // shown.
        waitFor("VehicleLookupScreen", () -> screen() instanceof VehicleLookupScreen);
        return text(R.id.descLabel);
    }

    /** The capture activity's result for a read barcode, with the extras IntentIntegrator reads. */
    private void scanResult(Intent capture, String code) {
        // SCAN_RESULT carries the code and SCAN_RESULT_FORMAT its barcode type.
        Intent data = new Intent();
        data.putExtra("SCAN_RESULT", code);
        data.putExtra("SCAN_RESULT_FORMAT", "CODE_39");
        // Delivered against the same intent that started the capture, so the result reaches the
        // activity that asked for it.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, data);
    }

    /** The feedback the web back end received from this account, or null. */
    private String feedbackFrom(String email) {
        // The first body whose JSON contains the account's email wins; other accounts' feedback is
        // passed over.
        for (String body : StandInServer.received("feedback")) {
            if (body.contains("\"email\":\"" + email + "\"")) {
                return body;
            }
        }
        return null;
    }

    private void dismissDialogs() {
        // Every dialog shown so far gets dismissed, including ones already closed.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        // A short run lets the dismissals settle before the next click.
        run(100);
    }

    private Vehicle storedVehicle(String vin) {
        // A one-element array lets the anonymous listener hand its value back to this method.
        Vehicle[] vehicle = new Vehicle[1];
        FirebaseDatabase.getInstance().getReference("vehicles").child(vin).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                vehicle[0] = snapshot.getValue(Vehicle.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The value arrives asynchronously; if it has not come within this run, or the VIN is not
        // stored, null is returned.
        run(100);
        return vehicle[0];
    }
}
