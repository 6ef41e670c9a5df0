/*
 * Shows one vehicle's details for editing and drives the edit and delete actions. On each attach
 * it binds the views, takes the vehicle from the current EditVehicleScreen path, and fills the
 * labels and buttons, showing "ADD" for empty values. Tapping a spec button registers for
 * "update_vehicle_observer" and opens EditSpecScreen for that button's id; the matching
 * notification then repopulates the view. Deleting asks for confirmation, registers for
 * "remove_vehicle_observer" and asks the backend to remove the vehicle; on the result it goes to
 * the welcome screen when no vehicles remain, or goes back. Saved state covers only this view, not
 * its children.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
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
import com.evtenix.core.db.UserDefaults;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.EditVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class EditVehicleView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {

    /**
     * Bound fields are package-private because the binder in this package assigns them directly.
     * They are null until bind runs on attach, and null again after detach.
     */
    @Bind(R.id.friendlyNameLabel) TextView friendlyNameLabel;
    @Bind(R.id.modelLabel) TextView modelLabel;
    @Bind(R.id.vehicleImage) ImageView vehicleImage;

    @Bind(R.id.friendlyNameBtn) Button friendlyNameBtn;
    @Bind(R.id.licensePlateBtn) Button licensePlateBtn;
    @Bind(R.id.odometerBtn) Button odometerBtn;
    @Bind(R.id.oilChangeMilesBtn) Button oilChangeMilesBtn;
    /**
     * oilChangeMiles and oilChangeDate are captions, not values. viewsPopulated rewrites them to
     * read "Last" or "Next" depending on whether a past oil change date is stored.
     */
    @Bind(R.id.oilChangeMiles) TextView oilChangeMiles;
    @Bind(R.id.oilChangeDateBtn) Button oilChangeDateBtn;
    @Bind(R.id.oilChangeDate) TextView oilChangeDate;
    @Bind(R.id.oilLifeMilesBtn) Button oilLifeMilesBtn;
    @Bind(R.id.oilLifeMonthsBtn) Button oilLifeMonthsBtn;
    @Bind(R.id.tireSizeBtn) Button tireSizeBtn;
    @Bind(R.id.tirePressureFrontBtn) Button tirePressureFrontBtn;
    @Bind(R.id.tirePressureRearBtn) Button tirePressureRearBtn;
    @Bind(R.id.footerNote) TextView footerNote;

    /**
     * Read fresh from the screen path on every attach, and the same object is passed to
     * EditSpecScreen, so delete and editSpec act on the vehicle this view shows.
     */
    private Vehicle vehicle;
    ViewReSizer resizer = new ViewReSizer();
    /**
     * One Bundle per view instance, reused by every save and returned as the saved state.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created once with a null argument and shared by every delete; handleNotification dismisses
     * it when the removal result arrives.
     */
    private SlickActivityIndicator indicator = SlickActivityIndicator.createActivityIndicator(null);

    public EditVehicleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Required for onSaveInstanceState to be called at all; without it the framework skips
        // this view's state.
        setSaveEnabled(true);
    }

    @Override protected void onFinishInflate() { super.onFinishInflate(); }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here rather than in onFinishInflate pairs with the unbind on detach, so a view
        // that is detached and attached again gets its fields back.
        ButterKnife.bind(this);
        // The layout editor has no flow path, so population stops after binding.
        if (isInEditMode()) return;
        // The cast assumes the current path is an EditVehicleScreen; any other screen type throws
        // ClassCastException here.
        vehicle = ((EditVehicleScreen) Path.get(getContext())).getVehicle();
        viewsPopulated();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resizer.deActivateResizing();
        ButterKnife.unbind(this);
        // Drops the update registration made by editSpec, so a later update notification does not
        // reach a view whose fields unbind has just nulled.
        ObservationCenter.getInstance().removeObserver("update_vehicle_observer", this);
    }

    @Override protected void finalize() {
        Log.d("Vehicle name view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The parent state is stored under this class's name, which is the key
        // onRestoreInstanceState looks up.
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        // With no image URL the image view keeps whatever the layout gives it. Otherwise Picasso
        // shows the add-vehicle drawable while loading and scales the image to 320 pixels wide,
        // with height 0 keeping the aspect ratio. Exceptions thrown while starting the load are
        // only logged.
        if (!TextUtils.isEmpty(vehicle.getImage())) {
            try {
                Picasso.get().load(vehicle.getImage()).noFade().resize(320, 0).placeholder(R.drawable.v1_add_vehicle).into(vehicleImage);
            } catch (Exception e) {
                Log.w(e);
            }
        }

        friendlyNameLabel.setText(vehicle.getFriendlyName());
        // String.format prints null parts as "null"; make "A", model "B" and trim "C" give "A B
        // C".
        modelLabel.setText(String.format("%s %s %s", vehicle.getMake(), vehicle.getModel(), vehicle.getTrim()));

        // Source slick shows the footer with its layout text, and source user also replaces that
        // text. Any other source leaves the footer's visibility as the layout sets it.
        if (vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.slick.ordinal()) {
            footerNote.setVisibility(VISIBLE);
        }
        else if (vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.user.ordinal()) {
            footerNote.setText("** Information provided by you");
            footerNote.setVisibility(VISIBLE);
        }

        // A stored oil change date above zero means a past change is recorded, so the last mileage
        // and date are shown; otherwise the due mileage and date are shown. Dates are milliseconds
        // formatted as MM/dd/yy, and a mileage of zero shows "ADD".
        if (vehicle.getOilChangeDate() > 0) {
            oilChangeMiles.setText("Last Oil Change (Miles)");
            oilChangeDate.setText("Last Oil Change (Date)");
            oilChangeMilesBtn.setText((vehicle.getOilChangeMileage() > 0 ? Util.floatToMiles(vehicle.getOilChangeMileage()) : "ADD"));
            oilChangeDateBtn.setText((vehicle.getOilChangeDate() > 0 ? Util.unixTimeToDateString(vehicle.getOilChangeDate(), "MM/dd/yy", TimeUnit.MILLISECONDS) : "ADD"));
        }
        else {
            oilChangeMiles.setText("Next Oil Change (Miles)");
            oilChangeDate.setText("Next Oil Change (Date)");
            oilChangeMilesBtn.setText((vehicle.getOilChangeDueMileage() > 0 ? Util.floatToMiles(vehicle.getOilChangeDueMileage()) : "ADD"));
            oilChangeDateBtn.setText((vehicle.getOilChangeDueDate() > 0 ? Util.unixTimeToDateString(vehicle.getOilChangeDueDate(), "MM/dd/yy", TimeUnit.MILLISECONDS) : "ADD"));
        }

        // Called last so the remaining buttons reflect the same vehicle state as the labels above.
        updateButtons();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the Bundle built by onSaveInstanceState; any other state goes to the parent
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(android.util.SparseArray<android.os.Parcelable> container) {
        // Children's own state is neither saved nor restored; their texts are rebuilt from the
        // vehicle on each attach instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(android.util.SparseArray<android.os.Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * A back press removes this view, and every transition slides it in or out on the left side.
     */
    @Override public boolean removeOnBackPressed() { return true; }
    @Override public Flow.Direction getFlowEnterDirection() { return Flow.Direction.ADD_LEFT_IN_ANIMATE; }
    @Override public Flow.Direction getFlowExitDirection() { return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;  }
    @Override public Flow.Direction getFlowBackDirection() { return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE; }
    @Override public void onViewAdded() {}
    @Override public void onViewRemoved() {}

    @OnClick(R.id.backButton) public void back() {
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @OnClick(R.id.deleteVehicleButton) public void delete() {
        SlickDialog.createSlickDialog("PLEASE CONFIRM", vehicle.getFriendlyName() + " will be removed from your Slick account. Any scheduled appointments will be cancelled.", "DELETE VEHICLE", "CANCEL", new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                // Registers before calling the backend so that the result notification under this
                // name finds the view listening. The two per-VIN UserDefaults keys are cleared at
                // once without waiting for the result; for example, VIN "1ABC" clears
                // "1ABC-prompt1" and "1ABC-prompt2". The secondary button and cancel do nothing.
                ObservationCenter.getInstance().addObserver("remove_vehicle_observer", EditVehicleView.this);
                indicator.show();
                BackendHandler.getInstance().handleVehicleRemove(vehicle, "remove_vehicle_observer");
                UserDefaults.remove(String.format("%s-prompt1", vehicle.getVin()));
                UserDefaults.remove(String.format("%s-prompt2", vehicle.getVin()));
            }
            @Override public void onSecondaryButtonClicked() {}
            @Override public void onCancelled() {}
        });
    }

    /**
     * "ADD" replaces any empty text or non-positive number. Oil interval values get "**" when the
     * spec source is slick or user, matching the footer note, so a 6-month interval from the user
     * reads "6**". Tire pressures get " psi" appended, so "32" shows as "32 psi".
     */
    private void updateButtons() {
        friendlyNameBtn.setText(Util.isEmpty(vehicle.getFriendlyName()) ? "ADD" : vehicle.getFriendlyName());
        licensePlateBtn.setText(Util.isEmpty(vehicle.getLicensePlate()) ? "ADD" : vehicle.getLicensePlate());
        odometerBtn.setText((vehicle.getCurrentMileage() > 0.0f ? Util.floatToMiles(vehicle.getCurrentMileage()) : "ADD"));
        String note = "";
        if (vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.slick.ordinal() || vehicle.getOilSpecSource() == Vehicle.VehicleOilSpecSource.user.ordinal()) {
            note = "**";
        }
        oilLifeMilesBtn.setText((vehicle.getOilIntervalMiles() > 0.0f ? Util.floatToMiles(vehicle.getOilIntervalMiles()) + note : "ADD"));
        oilLifeMonthsBtn.setText((vehicle.getOilIntervalMonths() > 0 ? vehicle.getOilIntervalMonths() + note : "ADD"));
        tireSizeBtn.setText(Util.isEmpty(vehicle.getTireSize()) ? "ADD" : vehicle.getTireSize());
        tirePressureFrontBtn.setText(Util.isEmpty(vehicle.getTirePressureFront()) ? "ADD" : vehicle.getTirePressureFront() + " psi");
        tirePressureRearBtn.setText(Util.isEmpty(vehicle.getTirePressureRear()) ? "ADD" : vehicle.getTirePressureRear() + " psi");
    }

    @OnClick({R.id.friendlyNameBtn, R.id.licensePlateBtn, R.id.odometerBtn, R.id.oilChangeMilesBtn, R.id.oilChangeDateBtn, R.id.oilLifeMilesBtn, R.id.oilLifeMonthsBtn, R.id.tireSizeBtn, R.id.tirePressureFrontBtn, R.id.tirePressureRearBtn})
    public void editSpec(Button button) {
        // Registers before navigating so that an update notification under this name reaches the
        // view. The registration happens even when vehicle is null and no screen opens. The button
        // id tells EditSpecScreen which field is being edited.
        ObservationCenter.getInstance().addObserver("update_vehicle_observer", this);
        if (vehicle != null) {
            Flow.get(MainActivity.getInstance()).set(new EditSpecScreen("DEFAULT", vehicle, button.getId(), null), Flow.Direction.FORWARD_ANIMATE);
        }
    }

    @Override
    public void handleNotification(String name, Object... params) {
        // params[0] carries an error message, and null or empty means success. An empty params
        // array throws inside the try and is only logged, so no navigation happens.
        if (name.equals("remove_vehicle_observer")) {
            try {
                ObservationCenter.getInstance().removeObserver("remove_vehicle_observer", this);
                indicator.dismiss();

                String error = "";
                if (params != null && params[0] != null) {
                    error = (String) params[0];
                }
                if (Util.isEmpty(error)) {
                    Log.d("Success removing vehicle");
                    // if no vehicles are left go to the welcome screen, else go back
                    if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
                        // setHistory with a single WelcomeScreen replaces the whole back stack, so
                        // back cannot return to the deleted vehicle.
                        Flow.get(MainActivity.getInstance()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.FORWARD_ANIMATE, true);
                    }
                    else {
                        back();
                    }
                }
                else {
                    // On failure the view stays open and the observer is already removed, so
                    // trying delete again registers afresh.
                    SlickDialog.createSlickDialog("Error", "Something went wrong while removing your vehicle. Please try again later.", "OK", null, null);
                }
            }
            catch (Exception e) {
                Log.w(e);
            }

        }
        if (name.equals("update_vehicle_observer")) {
            // Removed first so that each editSpec registration leads to at most one repopulation.
            ObservationCenter.getInstance().removeObserver("update_vehicle_observer", this);
            viewsPopulated();
        }
    }

}
