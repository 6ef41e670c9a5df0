package com.evtenix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.views.CustomTextInputView;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleConfirmationScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.LoginScreen;
import com.evtenix.mobile.ui.v1.screens.ManualVinScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.ScanAddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleNameScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.standin.StandInServer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the stand-in servers up, the database seeded, MainActivity
 * started from the manifest's launcher intent. Test support: waits, screens, taps and typing.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected ActivityController<MainActivity> controller;
    protected StandInServer server;

    @Before
    public void standIns() throws Exception {
        // The system installs the providers of the libraries' manifests; Picasso takes its context from its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = StandInServer.start();
        // As in a new process, no database listener is left from the earlier tests' runs of the app.
        Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        synchronized (FirebaseDatabase.getInstance()) {
            ((List<?>) registrations.get(FirebaseDatabase.getInstance())).clear();
        }
        FirebaseAuth.getInstance().signOut();
        server.seed();
        // Vehicles outlive a test in the process-wide database: each test adds its VINs afresh.
        FirebaseDatabase.getInstance().getReference("vehicles").setValue(null);
        shadowOf(Looper.getMainLooper()).idle();
        resetApp();
    }

    /** Fresh handlers and observers, as in a new process; the stand-ins keep their state. */
    private static void resetApp() {
        ObservationCenter.getInstance().removeAllObservers();
        try {
            Field backend = BackendHandler.class.getDeclaredField("instance");
            backend.setAccessible(true);
            backend.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts MainActivity from the launcher intent and lets the splash run to its end. */
    protected MainActivity start() {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evtenix.app"));
    }

    protected MainActivity start(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        restoresSavedState();
        run(4000);
        return controller.get();
    }

    /** Creates an account through LoginRegisterMenu and the sign-up form; ends on WelcomeScreen. */
    protected void signUp(String email) {
        start();
        click(R.id.createAccountButton);
        waitForScreen(LoginScreen.class);
        fillSignUp("Ada", email);
        click(R.id.registerLoginButton);
        waitForScreen(WelcomeScreen.class);
    }

    /** The sign-up form, with the password "secret12". */
    protected void fillSignUp(String firstName, String email) {
        type(R.id.fname, firstName);
        type(R.id.lname, "Lovelace");
        type(R.id.email, email);
        type(R.id.password, "secret12");
        type(R.id.phone, "4105550100");
        type(R.id.zipCode, "21201");
    }

    /** From LoginRegisterMenu, fills the login form and sends it. */
    protected void logIn(String email, String password) {
        click(R.id.loginButton);
        waitForScreen(LoginScreen.class);
        type(R.id.loginEmail, email);
        type(R.id.loginPassword, password);
        click(R.id.registerLoginButton);
    }

    /**
     * Adds a vehicle by typing its VIN, from Welcome (or the dashboard): the "nearby" dialog,
     * AddVehicle, ScanAddVehicle, ManualVin, the lookup, the confirmation and the nickname; ends
     * on the dashboard.
     */
    protected void addVehicle(String vin, String nickname) {
        boolean fromDashboard = screen() instanceof VehicleDashboardScreen;
        click(R.id.addVehicleButton);
        if (!fromDashboard) {
            clickInDialog(R.id.primaryButton);
        }
        waitForScreen(AddVehicleScreen.class);
        click(R.id.addVinButton);
        waitForScreen(ScanAddVehicleScreen.class);
        click(R.id.dontSeeButton);
        waitForScreen(ManualVinScreen.class);
        this.<CustomTextInputView>view(R.id.textInputView).setText(vin);
        click(R.id.addVinButton);
        waitForScreen(AddVehicleConfirmationScreen.class);
        click(R.id.myVehicleButton);
        waitForScreen(VehicleNameScreen.class);
        type(R.id.textInputView, nickname);
        click(R.id.addVehicleButton);
        waitForScreen(VehicleDashboardScreen.class);
    }

    /** From Welcome: the menu button, then Payment Options. */
    protected void openMenuPaymentOptions() {
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
        click(R.id.paymentOptionsButton);
        waitForScreen(PaymentOptionsScreen.class);
    }

    /** From Payment Options: fills in the add-card form, sends it and waits for the list again. */
    protected void addCard(String number, String expiry) {
        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);
        fillCard(number, expiry);
        click(R.id.addCardButton);
        waitForScreen(PaymentOptionsScreen.class);
    }

    /** The add-card form (MMYY expiry); an American Express number gets a four-digit code. */
    protected void fillCard(String number, String expiry) {
        type(R.id.name, "Ada Lovelace");
        type(R.id.cardNumber, number);
        type(R.id.expiry, expiry);
        type(R.id.cvc, number.startsWith("3") ? "1234" : "123");
        type(R.id.zipCode, "21201");
    }

    protected void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        run(500);
    }

    /** Starts again as a new process would: fresh handlers, the Firebase session kept. */
    protected MainActivity restart() {
        resetApp();
        return start();
    }

    protected MainActivity restart(Intent intent) {
        resetApp();
        return start(intent);
    }

    /** Advances the main looper's clock, running what falls due. */
    protected void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper and real time until the condition holds (work on other threads ends). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen " + screen());
            }
            run(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitForScreen(Class<? extends Path> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(screen()));
        run(1000);
        restoresSavedState();
    }

    /** The top screen's view, given an id as the system needs to save it, takes back the state it saves. */
    private void restoresSavedState() {
        View view = top();
        view.setId(View.generateViewId());
        SparseArray<Parcelable> state = new SparseArray<>();
        view.saveHierarchyState(state);
        view.restoreHierarchyState(state);
    }

    /** The screen on top of the container. */
    protected Path screen() {
        ViewGroup container = controller.get().container;
        if (container.getChildCount() == 0) {
            return null;
        }
        return Path.get(container.getChildAt(container.getChildCount() - 1).getContext());
    }

    /** The top screen's view. */
    protected View top() {
        ViewGroup container = controller.get().container;
        return container.getChildAt(container.getChildCount() - 1);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            fail("no view " + id + " on " + screen());
        }
        return (T) view;
    }

    protected void click(int id) {
        view(id).performClick();
        run(500);
    }

    protected void type(int id, String text) {
        TextView field = view(id);
        field.setText(text);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view of the dialog on screen; null when none shows. */
    protected String dialogText(int id) {
        Dialog dialog = dialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The value at a database path, as the stand-in holds it. */
    protected Object stored(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        run(100);
        return value[0];
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
