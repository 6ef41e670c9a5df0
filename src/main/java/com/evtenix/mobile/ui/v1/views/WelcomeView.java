/*
 * Welcome screen with menu and add-vehicle buttons that also sends the user to login or register
 * when the backend reports no profile. When attached, it binds its fields and registers for
 * "authenticate_observer"; when detached, it unregisters and unbinds. Adding a vehicle first shows
 * a dialog whose primary button opens AddVehicleScreen, and the menu button opens MenuScreen. The
 * first authenticate notification unregisters the view, and if its first argument holds the
 * missing-profile text, the flow history is replaced with the login/register menu.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class WelcomeView extends AutoRelativeLayout implements ObservationCenter.ObserverListener {

    @Bind(R.id.menuButton) ImageButton menuButton;
    @Bind(R.id.slickLabel) TextView slickLabel;
    @Bind(R.id.titleLabel) TextView titleLabel;
    @Bind(R.id.descLabel) TextView descLabel;
    @Bind(R.id.addVehicleButton) Button addVehicleButton;

    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());


    public WelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
        if (isInEditMode()) return;

        // Registration comes after the edit-mode check, so the layout editor never reaches
        // ObservationCenter; onDetachedFromWindow removes it again.
        ObservationCenter.getInstance().addObserver("authenticate_observer", this);
        final WelcomeScreen screen = Path.get(getContext());
        viewsPopulated();
    }


    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ObservationCenter.getInstance().removeObserver("authenticate_observer", this);
        ButterKnife.unbind(this);
    }


    @Override protected void finalize() {
        Log.d("Welcome view finalized");
    }


    @Override protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), superState);
        return bundle;
    }


    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }


    @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }


    /**
     * Called on every attach but sets nothing up.
     */
    @SuppressWarnings("unused") public void viewsPopulated() {

    }


    @OnClick(R.id.addVehicleButton)
    public void addVehicle() {
        // The dialog is built on MainActivity's instance, not on this view's context.
        final SlickDialog slickDialog = new SlickDialog(MainActivity.getInstance(), android.R.style.Theme_Light,
            "ARE YOU NEARBY THE VEHICLE?",
            "Adding a vehicle to your Slick garage works best when you are by the vehicle.",
            "OK ", null, R.drawable.v1_primary_button, -1, R.drawable.v1_primary_button_text, R.drawable.v1_secondary_button_text, new SlickDialog.SlickDialogListener() {
            @Override public void onPrimaryButtonClicked() {
                // Only the primary button navigates, to a new AddVehicleScreen; the secondary
                // button does nothing.
                Flow.get(MainActivity.getInstance()).set(new AddVehicleScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
            }

            @Override public void onSecondaryButtonClicked() {

            }

            @Override public void onCancelled() {
                Log.d("check canceled");
            }
        });
        // The dialog can be dismissed with back or an outside tap without going anywhere.
        slickDialog.setCancelable(true);
        slickDialog.setCanceledOnTouchOutside(true);
        slickDialog.show();
    }


    @OnClick(R.id.menuButton)
    public void menu() {
        Log.d("check menuButton");
        // The menu opens with the backward animation, unlike the add-vehicle screen, which slides
        // in from the left.
        Flow.get(MainActivity.getInstance()).set(new MenuScreen(), Flow.Direction.BACKWARD_ANIMATE);
    }


    @Override
    public void handleNotification(final String notificationName, final Object... args) {
        // Send the user to login/register when no profile exists for them
        if (notificationName.equals("authenticate_observer")) {
            // Unregistering on the first notification means later authenticate notifications are
            // ignored until the view is attached again.
            ObservationCenter.getInstance().removeObserver("authenticate_observer", this);
            // The first argument must be a String. For example, text containing "Slick.GetUser:
            // Unable to locate user profile." redirects, while any other message leaves the user
            // here.
            if (args != null && args[0] != null && ((String)args[0]).contains("Slick.GetUser: Unable to locate user profile.")) {

                // isSuccess is fixed at false, so this path always logs a failed authentication.
                boolean isSuccess = false;
                Log.e("Welcome View Authentication Notification received - Auth Success: %b", isSuccess);

                // Replacing the history with a single screen means back cannot return to the
                // welcome view.
                Flow.get(MainActivity.getInstance()).setHistory(History.single(new LoginRegisterMenuScreen()), Flow.Direction.FORWARD_ANIMATE, true);
            }
        }
    }
}
