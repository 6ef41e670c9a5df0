/*
 * Shows the progress of a VIN lookup and moves on to another screen when the lookup ends. On its
 * first attach the view reads the VIN from its VehicleLookupScreen, starts the backend lookup and
 * listens for "vehicle_vin_status_observer" notifications. Each notification queues one progress
 * step. Steps are shown one per main-thread pass, and each updates the title, the info text or the
 * logo. The completed step opens the add-vehicle confirmation after one second. The failed step
 * opens a dialog that sends feedback and then returns to the welcome or dashboard screen.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.FeedbackHandler;
import com.evtenix.mobile.backend.MotorVehicleLookupHandler;
import com.evtenix.mobile.model.local.VinLookup;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.circularprogress.CircularProgressView;
import com.evtenix.mobile.ui.v1.screens.AddVehicleConfirmationScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleLookupScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("NewApi")
public class VehicleLookupView extends AutoRelativeLayout implements ObservationCenter.ObserverListener, FlowView {
    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.descLabel)
    TextView descLabel;
    @Bind(R.id.slickLogo)
    ImageView slickLogo;
    @Bind(R.id.progressView)
    CircularProgressView progressView;
    @Bind(R.id.infoLabel)
    TextView infoLabel;
    @Bind(R.id.backButton)
    Button backButton;

    private VinLookup lookupState;
    private MotorVehicleLookupHandler motorVehicleLookupHandler;
    /**
     * Steps waiting to be shown, oldest first. The queue is created in viewsPopulated, which runs
     * during attach, right after the observer is added.
     */
    private Queue<VinLookup.VINLookupProgress> progressesQueue;

    Bundle bundle = new Bundle();
    /**
     * The upper-cased VIN from the screen. It is shown in descLabel, sent to the backend and
     * quoted in the feedback text.
     */
    private String vin = null;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept across detach and re-attach of this instance, so re-attaching does not start a second
     * lookup.
     */
    private boolean viewPopulated = false;
    /**
     * True while a follow-up pass is posted. Notifications that arrive meanwhile only queue their
     * step until that pass runs.
     */
    private boolean isScheduled = false;

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public VehicleLookupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSaveEnabled(true);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
        if (isInEditMode()) return;
        VehicleLookupScreen screen = Path.get(getContext());
        // Upper-cased once here: "abc123" becomes "ABC123".
        vin = screen.getVin().toUpperCase();
        // The observer is added on every attach, but the lookup below starts only on the first
        // one.
        ObservationCenter.getInstance().addObserver("vehicle_vin_status_observer", this);

        if(!viewPopulated) {
            viewPopulated = true;
            viewsPopulated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ObservationCenter.getInstance().removeObserver("vehicle_vin_status_observer", this);
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize(){
        Log.d("VehicleLookup view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        descLabel.setText(vin);
        // The queue must exist before the request goes out, since handleNotification offers into
        // it.
        progressesQueue = new LinkedList<>();
        motorVehicleLookupHandler = BackendHandler.getInstance().getMotorVehicleLookupHandler();
        // Results do not come back as a return value; progress arrives later through
        // handleNotification.
        BackendHandler.getInstance().getVehiclesByVIN(vin);
    }

    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
            // we currently have no state to restore
        }
        super.onRestoreInstanceState(state);
    }

    @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.backButton)
    public void back(){
        // Uses the same direction that getFlowBackDirection reports.
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @Override
    public void handleNotification(String notification, Object... parameters) {
        if (notification.equals("vehicle_vin_status_observer")) {
            lookupState = motorVehicleLookupHandler.getVinLookupState();
            // The first parameter must be a VINLookupProgress, and each notification adds exactly
            // one step.
            VinLookup.VINLookupProgress progress = (VinLookup.VINLookupProgress) parameters[0];
            progressesQueue.offer(progress);
            checkAndUpdateProgress();
        }
    }

    // Shows one queued progress step per pass and re-posts itself while steps are left, so that steps are displayed one after another
    private void checkAndUpdateProgress(){
        // Example: if three steps arrive together, the first is shown now and the other two on the
        // next two posted passes.
        if(!isScheduled && progressesQueue.size() > 0){
            isScheduled = true;
            updateProgress();
            // The flag is cleared inside the posted runnable, so the next step is shown one queue
            // pass later rather than on the current call stack.
            post(() -> {
                isScheduled = false;
                checkAndUpdateProgress();
            });
        }
    }

    private void updateProgress(){
        try {
            // Steps are taken in arrival order. The located-VIN and finding-specs steps show the
            // same text.
            VinLookup.VINLookupProgress progress = progressesQueue.poll();
            switch (progress) {
                case findingVIN:
                    infoLabel.setText("Looking up your vehicle");
                    startProgress();
                    break;
                case locatedVIN:
                    titleLabel.setText("VEHICLE FOUND");
                    infoLabel.setText("Getting manufacturer specs");
                    break;
                case findingSpecs:
                    titleLabel.setText("VEHICLE FOUND");
                    infoLabel.setText("Getting manufacturer specs");
                    break;
                case locatedSpecs:
                    titleLabel.setText("VEHICLE FOUND");
                    infoLabel.setText("We found your manufacturer specs");
                    break;
                case failedSpecs:
                    titleLabel.setText("VEHICLE SPECS NOT FOUND");
                    infoLabel.setText("We couldn't find your manufacturer specs");
                    break;
                case findingHistory:
                    infoLabel.setText("Searching CARFAX for service history");
                    break;
                case locatedHistory:
                    titleLabel.setText("SERVICE HISTORY FOUND");
                    infoLabel.setText("We found your vehicle's CARFAX history");
                    break;
                case failedHistory:
                    titleLabel.setText("SERVICE HISTORY NOT FOUND");
                    infoLabel.setText("We couldn't find your vehicle history");
                    break;
                case failed:
                    // A failed lookup ends the progress with the close icon and shows a dialog
                    // instead of navigating.
                    handleVehicleNotFound();
                    break;
                case completed:
                    infoLabel.setText("Let's finish adding your vehicle");
                    stopProgress(true);
                    // Waits 1000 ms after the check icon appears, then makes the confirmation
                    // screen the only entry in the history.
                    postDelayed(() -> Flow.get(getContext()).setHistory(History.single(new AddVehicleConfirmationScreen()), Flow.Direction.ADD_LEFT_IN_ANIMATE, true), 1000);
                    break;
                default:
                    break;
            }
        }catch (Exception ex){
            Log.w(ex);
        }
    }

    private void startProgress(){
        // Only swaps the logo image; the progress view's animation is not changed here.
        slickLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_slick_dark_logo));
    }

    private void stopProgress(boolean success){
        if(success){
            slickLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_check_dark));
        }else {
            slickLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.v1_dark_close_icon));
        }
        // The circular progress animation is stopped for both outcomes.
        progressView.setAnimate(false);
    }

    private void handleVehicleNotFound(){
        stopProgress(false);
        titleLabel.setText("VIN#");
        infoLabel.setText("Hmm... We couldn't find your vehicle record");
        // The dialog is built on MainActivity's instance rather than this view's context, and it
        // has a single button because the secondary label is null.
        SlickDialog dialog = new SlickDialog(MainActivity.getInstance(), android.R.style.Theme_Light,
                "No vehicle match",
                "We're sorry we couldn't determine what type of vehicle you own. Someone from the Slick Team will contact you soon for more information.",
                "OK",
                null,
                R.drawable.v1_primary_button,
                -1,
                R.drawable.v1_primary_button_text,
                R.drawable.v1_secondary_button_text, new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                // Feedback is sent on the io scheduler and not waited for. Success is logged,
                // errors go to Log.w, and the navigation below happens at once.
                BackendHandler.getInstance().getFeedbackHandler().submitFeedback(FeedbackHandler.FeedbackCategory.general, String.format("The app was unable to find my VIN: %s", vin), 0.0, null)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe((s) -> Log.d("VIN lookup failure feedback send success for VIN = %s", vin), Log::w);

                // A user with no vehicles returns to the welcome screen, and any other user to the
                // dashboard; both transitions animate backward.
                if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
                    Flow.get(getContext()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
                } else {
                    Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onSecondaryButtonClicked() {

            }
        });

        // Neither the back key nor a touch outside closes the dialog, so OK is the only way to
        // dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean removeOnBackPressed() {
        return false;
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        // Entering uses add-left-in, while exit and back both use remove-left-out, the same
        // direction back() passes.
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

    }
}
