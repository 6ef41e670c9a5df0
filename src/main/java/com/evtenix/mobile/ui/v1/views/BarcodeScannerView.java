/*
 * Full-screen camera scanner that reads a barcode as a vehicle VIN and asks the backend whether
 * that vehicle is already registered. Attaching binds the child views, schedules the camera start
 * and registers application lifecycle callbacks that stop the camera when MainActivity pauses and
 * restart it on resume; detaching undoes each of these. A decoded result goes to handleResult,
 * which cleans and validates the text, subscribes to the "get_vehicle_observer" notification and
 * sends the lookup, whose reply arrives in handleNotification. The currentVin field carries the
 * scanned value from the result to that reply, and isFlashEnabled carries the torch choice across
 * pause and resume.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.evtenix.app.EvteNixApplication;
import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.TextValidation;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.BarcodeScannerScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleLookupScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressLint("NewApi")
public class BarcodeScannerView extends AutoRelativeLayout implements ZXingScannerView.ResultHandler,
        ObservationCenter.ObserverListener {
    /**
     * Reused for every save; it holds the superclass state under this class's name as key, which
     * onRestoreInstanceState reads back.
     */
    Bundle bundle = new Bundle();

    @Bind(R.id.zxingScannerView)
    ZXingScannerView zxingScannerView;
    @Bind(R.id.descLabel)
    TextView descLabel;
    @Bind(R.id.flashButton)
    Button flashButton;
    @Bind(R.id.cancelButton)
    Button cancelButton;

    private String currentVin;
    private boolean isFlashEnabled;
    private Handler handler = new Handler(Looper.getMainLooper());

    public BarcodeScannerView(Context context, AttributeSet attrs) {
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

        // Binding runs before the edit-mode check, so the fields are set in the layout preview
        // too; everything after that needs the running app.
        ButterKnife.bind(this);

        if (isInEditMode()) {
            return;
        }

        BarcodeScannerScreen path = Path.get(getContext());
        viewsPopulated();
        // Registered on each attach and removed in onDetachedFromWindow, so pause and resume only
        // drive the camera while this view is attached.
        EvteNixApplication.getInstance().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only MainActivity's pause and resume touch the camera; events from any other
            // activity are ignored.
            if (activity == MainActivity.getInstance()) {
                stopScanning();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == MainActivity.getInstance()) {
                startScanning();
                // Reapplies the saved torch choice, because stopScanning switched the flash off
                // when the activity paused.
                zxingScannerView.setFlash(isFlashEnabled);
                flashButton.setSelected(isFlashEnabled);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Order matters: stopScanning uses zxingScannerView, which ButterKnife.unbind sets to
        // null, so unbinding has to stay last. Removing the observer keeps a late backend reply
        // from reaching a detached view.
        stopScanning();
        EvteNixApplication.getInstance().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        ObservationCenter.getInstance().removeObserver("get_vehicle_observer", this);
        ButterKnife.unbind(this);
    }

    private void stopScanning() {
        // Detaching the result handler first keeps decode results from reaching this view once
        // scanning has stopped.
        zxingScannerView.setResultHandler(null);
        zxingScannerView.setFlash(false);
        zxingScannerView.stopCamera();
    }

    @Override
    protected void finalize() {
        Log.d("Barcode scanner view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        if (!MainActivity.getInstance().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            flashButton.setVisibility(View.INVISIBLE);
        }
        flashButton.setSelected(isFlashEnabled);
        // The camera starts 250 ms later through the view's own message queue. isFlashEnabled is
        // reset to false just before, so a fresh scan begins with the torch off.
        postDelayed(() -> {
            isFlashEnabled = false;
            startScanning();
        }, 250);
    }

    private void startScanning() {
        // Camera failures are logged and swallowed, so the screen stays up without a preview
        // instead of crashing.
        try {
            zxingScannerView.setResultHandler(this);
            zxingScannerView.setAutoFocus(true);
            zxingScannerView.startCamera();
        } catch (Exception e) {
            Log.d(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle localBundle = (Bundle) state;
            state = localBundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen and thawed; child views such as the scanner keep no
        // saved state across recreation.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.cancelButton)
    public void cancel() {
        stopScanning();
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @OnClick(R.id.flashButton)
    public void flash() {
        // The toggle reads the scanner's actual torch state, not isFlashEnabled. It then stores
        // the new choice so onActivityResumed can reapply it.
        if (zxingScannerView.getFlash()) {
            isFlashEnabled = false;
            zxingScannerView.setFlash(false);
        } else {
            isFlashEnabled = true;
            zxingScannerView.setFlash(true);
        }

        flashButton.setSelected(isFlashEnabled);
    }

    @Override
    public void handleResult(Result result) {
        // Kept in a field because the backend reply in handleNotification needs the scanned value
        // to open the lookup screen.
        currentVin = result.getText();

        // An empty result is ignored.
        if (Util.isEmpty(currentVin)) {
            return;
        }

        // Remove the first character if its an 'I'
        if (currentVin.charAt(0) == 'I') {
            // Example: a scan of "IABC123" becomes "ABC123" before validation.
            currentVin = currentVin.substring(1);
        }

        Log.d("vin scan result: %s", currentVin);

        if (TextValidation.isVIN(currentVin)) {
            // The observer is added before the request is sent, so a reply cannot arrive while
            // nothing is listening. The same key names both the subscription and the notification.
            ObservationCenter.getInstance().addObserver("get_vehicle_observer", this);
            BackendHandler.getInstance().getFirebaseHandler().vehicleAlreadyExists(currentVin, "get_vehicle_observer");
        } else {
            Toast.makeText(MainActivity.getInstance(), "Not a valid VIN!", Toast.LENGTH_SHORT).show();
            // Resuming the preview lets the user scan again after a rejected code.
            zxingScannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void handleNotification(String message, Object... params) {
        if (message.equals("get_vehicle_observer")) {
            try {
                // Unsubscribing first means each lookup handles at most one reply; the next valid
                // scan subscribes again.
                ObservationCenter.getInstance().removeObserver("get_vehicle_observer", BarcodeScannerView.this);
                // A null params array or a null first element means no vehicle was found. An empty
                // array throws, and the catch below logs it.
                Vehicle vehicle = (params != null && params[0] != null) ? (Vehicle) params[0] : null;
                // A vehicle that exists and has an owner blocks registration. Every way of closing
                // the dialog resumes scanning.
                if (vehicle != null && !Util.isEmpty(vehicle.getOwner())) {
                    SlickDialog.createSlickDialog("Error", "A vehicle with that VIN has already been registered.",
                            "Ok", null, new SlickDialog.SlickDialogListener() {
                                @Override
                                public void onCancelled() {
                                    zxingScannerView.resumeCameraPreview(BarcodeScannerView.this);
                                }
                                @Override
                                public void onPrimaryButtonClicked() {
                                    zxingScannerView.resumeCameraPreview(BarcodeScannerView.this);
                                }
                                @Override
                                public void onSecondaryButtonClicked() {
                                    zxingScannerView.resumeCameraPreview(BarcodeScannerView.this);
                                }
                            });
                } else {
                    // When there is no vehicle, or the vehicle has no owner, the flow continues to
                    // the lookup screen with the cleaned VIN.
                    Flow.get(getContext()).set(new VehicleLookupScreen(currentVin), Flow.Direction.ADD_LEFT_IN_ANIMATE);
                }
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }
}
