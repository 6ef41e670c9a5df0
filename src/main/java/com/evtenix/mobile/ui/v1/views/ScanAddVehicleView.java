/*
 * Lets the user add a vehicle by scanning its barcode, or switch to typing the VIN by hand. While
 * attached it listens for two notifications: a camera-access result that starts the scan when
 * true, and a barcode result that opens a vehicle lookup for that code. The scan button either
 * asks for the camera permission or starts a scan with the capture activity. The scan result does
 * not come back to this view directly; it arrives only through the barcode notification. The cross
 * button resets navigation to the welcome screen or the dashboard, depending on whether the user
 * has vehicles.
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
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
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
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.ManualVinScreen;
import com.evtenix.mobile.ui.v1.screens.ScanAddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleLookupScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class ScanAddVehicleView extends AutoRelativeLayout
        implements FlowView, ObservationCenter.ObserverListener {
  Bundle bundle = new Bundle();
  private Handler handler = new Handler(Looper.getMainLooper());

  @Bind(R.id.titleLabel) TextView titleLabel;
  @Bind(R.id.header) AutoRelativeLayout header;
  @Bind(R.id.subHeaderLabel) TextView subHeaderLabel;
  @Bind(R.id.barcodeVehicleImage) ImageView barcodeVehicleImage;
  @Bind(R.id.descLabel) TextView descLabel;
  @Bind(R.id.dontSeeButton) TextView dontSeeButton;
  @Bind(R.id.scanButton) Button scanButton;

  /**
   * Save must be enabled for the framework to call this view's save and restore hooks.
   */
  public ScanAddVehicleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setSaveEnabled(true);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
  }

  /**
   * Observers are added on every attach and removed on every detach, so notifications reach this
   * view only while it is on screen.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    ButterKnife.bind(this);

    // The layout preview has no observation center or Flow path, so it stops after binding.
    if (isInEditMode()) return;

    ObservationCenter.getInstance().addObserver("CameraAccessObs", this);
    ObservationCenter.getInstance().addObserver("BarCodeResultObs", this);

    // This view must be shown only under a ScanAddVehicleScreen.
    final ScanAddVehicleScreen screen = Path.get(getContext());

    viewsPopulated();
  }

  public void viewsPopulated() {
  }

  /**
   * Removes both observers before unbinding, so a late notification cannot reach a detached view.
   */
  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    ObservationCenter.getInstance().removeObserver("CameraAccessObs", this);
    ObservationCenter.getInstance().removeObserver("BarCodeResultObs", this);
    ButterKnife.unbind(this);
  }

  @Override protected void finalize() {
    Log.d("Add Vehicle VIN view finalized");
  }

  /**
   * Stores the base View state under the class name in a Bundle reused across saves.
   */
  @Override protected Parcelable onSaveInstanceState() {
    super.onSaveInstanceState();
    bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
    return bundle;
  }

  /**
   * A Bundle is unwrapped by the same class-name key; any other Parcelable goes straight to the
   * base class.
   */
  @Override protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      state = bundle.getParcelable(getClass().getName());
    }
    super.onRestoreInstanceState(state);
  }

  /**
   * Children's state is neither saved nor restored; only this view's own state is.
   */
  @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    dispatchFreezeSelfOnly(container);
  }

  @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    dispatchThawSelfOnly(container);
  }

  @Override public boolean removeOnBackPressed() {
    return true;
  }

  /**
   * Enter from the left; exit and back both use the left-out animation that back() uses.
   */
  @Override public Flow.Direction getFlowEnterDirection() {
    return Flow.Direction.ADD_LEFT_IN_ANIMATE;
  }

  @Override public Flow.Direction getFlowExitDirection() {
    return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
  }

  @Override public Flow.Direction getFlowBackDirection() {
    return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
  }

  @Override public void onViewAdded() {

  }

  @Override public void onViewRemoved() {

  }

  @OnClick(R.id.backButton)
  public void back() {
    Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
  }

  /**
   * Hides the keyboard, then replaces the whole history: a user with no vehicles goes to
   * WelcomeScreen, and one with any vehicles goes to VehicleDashboardScreen.
   */
  @OnClick(R.id.crossButton)
  public void cancel() {
    MainActivity.hideKeyboard();
    if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles()))
      Flow.get(getContext()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
    else
      Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
  }

  /**
   * Without camera permission the scan does not start here; it starts later only if a
   * CameraAccessObs notification with true arrives while the view is attached.
   */
  @OnClick(R.id.scanButton)
  public void scan() {
    if (ContextCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED)
      MainActivity.getInstance().askForCameraPermission();
    else
      startScan();
  }

  /**
   * Pushes the manual VIN entry screen on top, so back returns here.
   */
  @OnClick(R.id.dontSeeButton)
  public void dontSeeBarcode() {
    Flow.get(MainActivity.getInstance()).set(new ManualVinScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
  }

  /**
   * Launches the scan through the activity with a capture activity that allows any orientation, an
   * empty prompt, a locked orientation and no beep; the scanned code reaches this view only as a
   * BarCodeResultObs notification.
   */
  private void startScan() {
    final IntentIntegrator integrator = new IntentIntegrator(MainActivity.getInstance());
    integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
    integrator.setPrompt("");
    integrator.setOrientationLocked(true);
    integrator.setBeepEnabled(false);
    integrator.initiateScan();
  }

  /**
   * Other observation names are ignored, and so are null or empty params. For a barcode, "ABC123"
   * opens VehicleLookupScreen("ABC123") while an empty string does nothing; for camera access,
   * only true starts a scan. A first param of the wrong type throws ClassCastException, and a null
   * Boolean throws on unboxing.
   */
  @Override public void handleNotification(String observation, Object... params) {
    if (observation.equals("BarCodeResultObs")) {
      if (params != null && params.length > 0) {
        final String barcode = (String) params[0];

        if (!Util.isEmpty(barcode))
          Flow.get(getContext()).set(new VehicleLookupScreen(barcode), Flow.Direction.ADD_LEFT_IN_ANIMATE);
      }
    } else if (observation.equals("CameraAccessObs")) {
      if (params != null && params.length > 0) {
        final boolean success = (Boolean) params[0];
        if (success) startScan();
      }
    }
  }
}
