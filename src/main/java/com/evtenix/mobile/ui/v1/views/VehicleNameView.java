/*
 * Lets the user type a friendly name for the vehicle held in the VIN lookup state, then saves it
 * and moves to that vehicle's dashboard. When the view is attached, ButterKnife binds its fields
 * and viewsPopulated loads the vehicle image, hides the error label on any edit, and after 300 ms
 * focuses the input and shows the keyboard. addVehicle checks the name, writes it onto the shared
 * vehicle, shows an indicator, registers this view for "add_vehicle_observer" and saves on a new
 * thread. handleNotification then unregisters the view, dismisses the indicator and replaces the
 * flow history with the dashboard. Only this view's own state is saved and restored, not its
 * children's.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleNameScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

@SuppressLint("NewApi")
public class VehicleNameView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {

    /**
     * Activated in the delayed callback of viewsPopulated and deactivated in onDetachedFromWindow.
     */
    final ViewReSizer resizer = new ViewReSizer();

    @Bind(R.id.titleLabel) TextView titleLabel;

    @Bind(R.id.vehicleImage) ImageView vehicleImage;
    @Bind(R.id.textInputView) EditText textInputView;
    @Bind(R.id.errorLabel) TextView errorLabel;
    @Bind(R.id.addVehicleButton) Button addVehicleButton;
    @Bind(R.id.buttonLayout) AutoRelativeLayout buttonLayout;

    /**
     * Reused for every save; each onSaveInstanceState overwrites the same class-name key.
     */
    Bundle bundle = new Bundle();
    /**
     * Shown in addVehicle and dismissed in handleNotification once the save notification arrives.
     */
    SlickActivityIndicator indicator = SlickActivityIndicator.createActivityIndicator(null);
    private Handler handler = new Handler(Looper.getMainLooper());

    public VehicleNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding comes before the edit-mode check so the fields exist in the layout editor too;
        // viewsPopulated needs them bound.
        ButterKnife.bind(this);
        // In the layout editor the view stops here and never reaches the backend lookup.
        if (isInEditMode()) return;

        VehicleNameScreen vehicleNameScreen = Path.get(getContext());
        viewsPopulated();
    }


    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disable resizing
        resizer.deActivateResizing();
        // After this the bound fields are null until the next attach binds them again.
        ButterKnife.unbind(this);
    }

    @Override protected void finalize() {
        Log.d("Vehicle name view finalized");
    }

    @Override protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The superclass state from this call is stored under the class name, the same key
        // onRestoreInstanceState reads back.
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), superState);
        return bundle;
    }


    public void viewsPopulated() {
        // The vehicle to add must already be in the lookup state: getImage is called on it without
        // a null check.
        Vehicle vehicle = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState().getVehicleToAdd();

        // If the image string is null or empty, nothing is loaded, so the placeholder is not shown
        // and the view keeps its layout drawable.
        if (!TextUtils.isEmpty(vehicle.getImage())) {
            // A height of 0 in resize tells Picasso to keep the aspect ratio, scaling only by the
            // width AutoUtils derives from 350.
            Picasso.get()
                .load(vehicle.getImage())
                .noFade()
                .resize(AutoUtils.getPercentWidthSize(350), 0)
                .placeholder(R.drawable.v1_vehicle_placeholder)
                .into(vehicleImage);
        }

        // valueOf gives one color for every state, so the underline tint looks the same whether
        // the field is focused or not.
        final ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

        textInputView.setBackgroundTintList(colorStateList);
        textInputView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Any edit hides a shown error. For example, an empty-name attempt shows the
                // message, and the next keystroke hides it again; INVISIBLE keeps its space so the
                // layout does not jump.
                errorLabel.setVisibility(INVISIBLE);
            }
        });

        // Show the keyboard once the view has settled
        postDelayed(() -> {
            // Resizing for the button layout only starts after the 300 ms delay, together with the
            // keyboard request.
            resizer.activateResizing(buttonLayout);
            // Any failure while focusing or showing the keyboard is logged, so it cannot crash the
            // posted callback.
            try {
                textInputView.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(textInputView, InputMethodManager.SHOW_IMPLICIT);
            } catch (Exception e) {
                Log.w(e);
            }
        }, 300);
    }



    /**
     * Unwraps the bundle written by onSaveInstanceState; any other Parcelable goes to the
     * superclass unchanged.
     */
    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }


    @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen, so children such as the name field do not save
        // their text through the framework.
        dispatchFreezeSelfOnly(container);
    }

    @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.addVehicleButton)
    public void addVehicle() {
        try {
            String nickname = textInputView.getText().toString();
            // Only a zero-length name is rejected here: "" shows the error and returns without
            // saving, while "  " passes and is saved as the name.
            if (TextUtils.isEmpty(nickname)) {
                errorLabel.setText("Please enter a friendly name.");
                errorLabel.setVisibility(VISIBLE);
                return;
            }
            MainActivity.hideKeyboard();
            Vehicle vehicle = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState().getVehicleToAdd();
            // The name is set on the shared lookup-state vehicle, the same object
            // handleNotification reads the VIN from.
            vehicle.setFriendlyName(nickname);
            // Saving the vehicle
            indicator.show();
            // The observer is registered before the thread starts, so a fast save cannot notify
            // before anyone is listening.
            ObservationCenter.getInstance().addObserver("add_vehicle_observer", VehicleNameView.this);
            // The save gets the same key the observer was registered under, which
            // handleNotification matches on.
            new Thread(() -> BackendHandler.getInstance().getFirebaseHandler().saveOrUpdateVehicleForCurrentUser(vehicle, "add_vehicle_observer")).start();
        } catch (Exception e) {
            Log.w(e);
        }
    }


    @Override public Flow.Direction getFlowEnterDirection() {
        // Enters sliding in from the left; exit and back both use the left-out removal animation.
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
        // Hides the keyboard that viewsPopulated may have opened, so it does not stay up on the
        // next screen.
        MainActivity.hideKeyboard();
    }

    @Override
    public boolean removeOnBackPressed() {
        return false;
    }


    @Override
    public void handleNotification(final String notificationName, final Object... args) {
        // Registered for notification from backend.
        if (notificationName.equals("add_vehicle_observer")) {
            try {
                // Unregistering first means each save produces at most one navigation from this
                // view.
                ObservationCenter.getInstance().removeObserver("add_vehicle_observer", VehicleNameView.this);
                indicator.dismiss();
                Vehicle vehicle = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState().getVehicleToAdd();
                // The args are not inspected, so any notification with this name navigates. The
                // history becomes just the dashboard for the saved VIN, so back cannot return
                // here.
                Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, true)), Flow.Direction.ADD_LEFT_IN_ANIMATE, true);
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }
}
