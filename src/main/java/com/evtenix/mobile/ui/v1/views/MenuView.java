/*
 * Shows the app menu with the signed-in user's email and the app version, and turns each menu
 * button into a navigation step through Flow. The labels are filled on each attach in
 * viewsPopulated, after ButterKnife has bound the fields. Most buttons push a new screen on top;
 * the menu button goes back, adding a vehicle first asks for confirmation in a dialog, and logout
 * waits for a "logout_observer" notification from ObservationCenter before replacing the whole
 * history with the login and register menu. Saved state covers only this view itself, wrapped in a
 * Bundle under the class name.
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
import android.view.View;
import android.widget.ImageButton;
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
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.AboutUsScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.FeedbackScreen;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;

@SuppressLint("NewApi")
public class MenuView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {
    @Bind(R.id.menuButton)
    ImageButton menuButton;

    @Bind(R.id.slickLogo)
    ImageView slickLogo;

    @Bind(R.id.addVehicleButton)
    TextView addVehicleButton;

    @Bind(R.id.paymentOptionsButton)
    TextView paymentOptionsButton;

    @Bind(R.id.aboutSlickButton)
    TextView aboutSlickButton;

    @Bind(R.id.feedbackButton)
    TextView feedbackButton;

    @Bind(R.id.termsButton)
    TextView termsButton;

    @Bind(R.id.privacyPolicyButton)
    TextView privacyPolicyButton;

    @Bind(R.id.emailLabel)
    TextView emailLabel;

    @Bind(R.id.versionLabel)
    TextView versionLabel;

    @Bind(R.id.logoutButton)
    TextView logoutButton;

    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());

    public MenuView(Context context, AttributeSet attrs) {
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
        // Binding happens on every attach and is undone on detach, so the bound fields are valid
        // only while the view is attached.
        ButterKnife.bind(this);
        if (isInEditMode()) {
            return ;
        }
        MenuScreen screen = Path.get(getContext());
        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("Welcome view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in the shared bundle under the class name;
        // onRestoreInstanceState reads it back from the same key and passes any non-Bundle state
        // straight through.
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {

        // Locale.US keeps the number format the same on every device locale; a version name "abc"
        // with code 12 becomes "abc (12)".
        versionLabel.setText(String.format(Locale.US, "%s (%d)",
                Util.bundleVersionName(), Util.bundleVersionCode()));

        User currentUser = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
        // With no signed-in user the email label is hidden, but as INVISIBLE rather than GONE it
        // still keeps its space in the layout.
        if (currentUser != null) {
            emailLabel.setText(currentUser.getEmailAddress());
            emailLabel.setVisibility(View.VISIBLE);

        } else {
            emailLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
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

    @OnClick(R.id.addVehicleButton)
    public void addVehicle() {
        // Adding a vehicle goes through a confirmation dialog; only its primary button moves on to
        // the add-vehicle screen, cancelling just logs, and the secondary button does nothing.
        SlickDialog dialog = new SlickDialog(
                MainActivity.getInstance(),
                android.R.style.Theme_Light,
                "ARE YOU NEARBY THE VEHICLE?",
                "Adding a vehicle to your Slick garage works best when you are by the vehicle.",
                "OK ",
                null,
                R.drawable.v1_primary_button,
                -1,
                R.drawable.v1_primary_button_text,
                R.drawable.v1_secondary_button_text,
                new SlickDialog.SlickDialogListener() {
                    @Override
                    public void onCancelled() {
                        Log.d("check canceled");
                    }

                    @Override
                    public void onPrimaryButtonClicked() {
                        Flow.get(MainActivity.getInstance()).set(
                                new AddVehicleScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
                    }

                    @Override
                    public void onSecondaryButtonClicked() {

                    }
                });
        // Besides its buttons, the dialog can be dismissed with back or by a tap outside it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @OnClick(R.id.menuButton)
    public void menu() {
        Log.d("check menuButton");
        // The menu is left by going back to the previous screen, with the same direction that
        // getFlowExitDirection and getFlowBackDirection return.
        Flow.get(getContext()).goBack(Flow.Direction.FORWARD_ANIMATE);
    }

    @OnClick(R.id.logoutButton)
    public void logout() {
        Log.d("check logoutButton");

        // The observer is added before logout starts so the completion notification cannot be
        // missed; handleNotification removes it again.
        ObservationCenter.getInstance().addObserver("logout_observer", this);
        BackendHandler.getInstance().getFirebaseHandler().logout();
    }


    @OnClick(R.id.privacyPolicyButton)
    public void privacyPolicy() {
        // Both policy links are read from the backend config at click time and open in a
        // WebViewScreen with a title for the page.
        String url = BackendHandler.getInstance().getFirebaseHandler().getConfig().getPrivacyPolicyUrl();
        Flow.get(MainActivity.getInstance()).set(
                new WebViewScreen(url, "Privacy Policy"),
                Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.termsButton)
    public void terms() {
        String url = BackendHandler.getInstance().getFirebaseHandler().getConfig().getTermsOrServiceUrl();
        Flow.get(MainActivity.getInstance()).set(
                new WebViewScreen(url, "Terms of Service"),
                Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.feedbackButton)
    public void feedback() {
        // Feedback, about and payment options use the upward direction, unlike the two web pages,
        // which use the add-from-left direction.
        Flow.get(MainActivity.getInstance()).set(new FeedbackScreen(FeedbackScreen.ScreenTag.general),
                Flow.Direction.UPWARD_IN_ANIMATE);
    }

    @OnClick(R.id.aboutSlickButton)
    public void aboutSlick() {
        Flow.get(MainActivity.getInstance()).set(new AboutUsScreen(), Flow.Direction.UPWARD_IN_ANIMATE);
    }

    @OnClick(R.id.paymentOptionsButton)
    public void paymentOptions() {
        Flow.get(MainActivity.getInstance()).set(new PaymentOptionsScreen(true),
                Flow.Direction.UPWARD_IN_ANIMATE);
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.FORWARD_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.FORWARD_ANIMATE;
    }

    @Override
    public void onViewAdded() {
    }

    @Override
    public void onViewRemoved() {
    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    public void handleNotification(String notificationName, Object... args) {
        if (notificationName.equals("logout_observer")) {
            // Removing the observer first means a later logout notification is no longer delivered
            // to this view.
            ObservationCenter.getInstance().removeObserver("logout_observer", this);

            // Replacing the history with a single screen leaves the login and register menu as the
            // only entry after logout.
            Flow.get(MainActivity.getInstance()).setHistory(History.single(new LoginRegisterMenuScreen()),
                    Flow.Direction.FORWARD_ANIMATE, true);
        }
    }
}
