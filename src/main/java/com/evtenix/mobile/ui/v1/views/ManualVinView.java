/*
 * Lets the user type or scan a vehicle VIN and asks the backend whether it is already registered
 * before moving on to the lookup screen. When attached, the view binds its child views, sets the
 * input to capitalised text and, after a short delay, starts resizing the button area and focuses
 * the field. addVin validates the text, registers this view with ObservationCenter under
 * "get_vehicle_observer" and asks the Firebase handler whether the vehicle exists; the reply
 * arrives in handleNotification, which either shows an error dialog or pushes the lookup screen.
 * Detaching cancels the pending delayed work, the observer and the bindings.
 */
package com.evtenix.mobile.ui.v1.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.integration.android.IntentIntegrator;
import com.evtenix.app.AnyOrientationCaptureActivity;
import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.TextValidation;
import com.evtenix.core.util.Util;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.ManualVinScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleLookupScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class ManualVinView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {
    @Bind(R.id.titleLabel)
    TextView titleLabel;

    @Bind(R.id.textInputView)
    CustomTextInputView textInputView;

    @Bind(R.id.descLabel)
    TextView descLabel;

    @Bind(R.id.scanVinButton)
    TextView scanVinButton;

    @Bind(R.id.addVinButton)
    Button addVinButton;

    @Bind(R.id.buttonLayout)
    AutoRelativeLayout buttonLayout;

    ViewReSizer resizer = new ViewReSizer();

    /**
     * Reused on every save; the superclass state is stored in it under this class's name.
     */
    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());

    public ManualVinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before viewsPopulated, which uses textInputView and buttonLayout; it
        // runs on each attach because onDetachedFromWindow unbinds.
        ButterKnife.bind(this);
        // In the layout editor only the bound views are set up; the screen lookup and delayed work
        // are skipped.
        if (isInEditMode()) {
            return;
        }
        ManualVinScreen screen = Path.get(getContext());
        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resizer.deActivateResizing();
        // Cancels the delayed resize-and-focus runnable so it cannot run against the fields that
        // unbind sets to null two lines later.
        handler.removeCallbacksAndMessages(null);
        // Keeps a backend reply that arrives after the view has left the screen from reaching
        // handleNotification.
        ObservationCenter.getInstance().removeObserver("get_vehicle_observer", this);
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("Add Vehicle VIN view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in a Bundle keyed by the class name;
        // onRestoreInstanceState unwraps it with the same key.
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        textInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Resizing and focus start 200 ms after attach, unless the view is detached first.
        handler.postDelayed(() -> {
            resizer.activateResizing(buttonLayout);
            textInputView.focusTextView();
        }, 200);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle is handed to the superclass as it is.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    // Only this view's own state is saved and restored, not its children's
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.backButton)
    public void back() {
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @OnClick(R.id.crossButton)
    public void cancel() {
        MainActivity.hideKeyboard();

        // The cross button's target depends on the current user's vehicles: with none, the history
        // becomes a single welcome screen; otherwise a single vehicle dashboard screen.
        if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
            Flow.get(getContext()).setHistory(History.single(new WelcomeScreen()),
                    Flow.Direction.BACKWARD_ANIMATE, true);
        } else {
            Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen()),
                    Flow.Direction.BACKWARD_ANIMATE, true);
        }
    }

    @OnClick(R.id.addVinButton)
    public void addVin() {
        // Whitespace is trimmed before validation, and handleNotification trims again for the
        // lookup screen, so both see the same VIN as long as the text is unchanged.
        String vin = textInputView.getText().trim();
        if (TextValidation.isVIN(vin)) {
            MainActivity.hideKeyboard();

            // The observer is registered before the request so the reply cannot arrive with no
            // listener in place; handleNotification removes it on the first reply.
            ObservationCenter.getInstance().addObserver("get_vehicle_observer", this);
            BackendHandler.getInstance().getFirebaseHandler().vehicleAlreadyExists(vin,
                    "get_vehicle_observer");

        } else {
            // An invalid VIN only puts the field in its error state; nothing is sent to the
            // backend.
            textInputView.setErrorState("Please enter a valid VIN");
        }
    }


    @OnClick(R.id.scanVinButton)
    public void scanVin() {
        MainActivity.hideKeyboard();
        // Camera permission is checked against MainActivity; when it is missing, the request goes
        // through MainActivity and no scan starts from this tap.
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.getInstance(),
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            MainActivity.getInstance().askForCameraPermission();

        } else {
            startScan();
        }
    }

    private void startScan() {
        // The scanner is started from MainActivity, so its result is delivered to that activity,
        // not to this view.
        IntentIntegrator integrator = new IntentIntegrator(MainActivity.getInstance());
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        // An empty prompt, locked orientation and no beep set up the capture screen's text,
        // rotation and sound.
        integrator.setPrompt("");
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public void onViewAdded() {
    }

    @Override
    public void onViewRemoved() {
        // Hides the keyboard so it does not stay open over the next screen.
        MainActivity.hideKeyboard();
    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    public void handleNotification(String name, Object... args) {
        if (name.equals("get_vehicle_observer")) {
            try {
                ObservationCenter.getInstance().removeObserver("get_vehicle_observer", this);

                Vehicle vehicle = null;
                // A null argument list or a null first argument counts as no vehicle found, which
                // leads on to the lookup screen.
                if (args != null && args[0] != null) {
                    vehicle = (Vehicle) args[0];
                }

                // Only a vehicle with a non-empty owner blocks the VIN; a vehicle record without
                // an owner still continues to the lookup screen.
                if (vehicle != null && !Util.isEmpty(vehicle.getOwner())) {
                    SlickDialog.createSlickDialog(
                            "Error",
                            "A vehicle with that VIN has already been registered.",
                            "Ok",
                            null,
                            null);

                } else {
                    Flow.get(getContext()).set(new VehicleLookupScreen(textInputView.getText().trim()),
                            Flow.Direction.ADD_LEFT_IN_ANIMATE);
                }

            } catch (Exception e) {
                // Any exception while handling the reply, such as a failed cast to Vehicle, is
                // logged as a warning instead of propagating.
                Log.w(e);
            }
        }
    }
}
