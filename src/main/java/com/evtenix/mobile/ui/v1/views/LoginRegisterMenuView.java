/*
 * Shows the entry menu that offers account creation or login, and each button adds a LoginScreen
 * in the matching view mode to the app's Flow with a left-in animation. Buttons are bound when the
 * view is attached to a window and unbound on detach, so the fields hold views only in between.
 * State is saved for this view alone, wrapped in a Bundle under the class name, and child views'
 * state is neither saved nor restored.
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.LoginScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class LoginRegisterMenuView extends AutoRelativeLayout {

    @Bind(R.id.createAccountButton) Button createAccountButton;
    @Bind(R.id.loginButton) Button loginButton;

    Bundle bundle = new Bundle();

    private Handler handler = new Handler(Looper.getMainLooper());

    public LoginRegisterMenuView(Context context, AttributeSet attrs) {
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
        // Binding here rather than in the constructor means the button fields stay null until
        // attachment and become null again after detach.
        ButterKnife.bind(this);

        // The layout editor preview stops here, before the screen path is read from the context.
        if (isInEditMode()) {
            return;
        }

        LoginRegisterMenuScreen path = Path.get(getContext());

        viewsPopulated();
    }

    public void viewsPopulated() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {

        Log.d("Login/Register Menu finalized");

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        // The superclass state is stored under this class's name, so onRestoreInstanceState can
        // read it back from the same key.
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, so the buttons' state is never frozen;
        // dispatchRestoreInstanceState mirrors this by restoring only this view.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.createAccountButton)
    public void creatAccountClicked() {

        Log.d("create account");

        // Uses the Flow of the main activity instance rather than this view's context to add the
        // create-account screen.
        Flow.get(MainActivity.getInstance()).set(new LoginScreen(LoginScreen.ViewMode.CreateAccount), Flow.Direction.ADD_LEFT_IN_ANIMATE);

    }

    @OnClick(R.id.loginButton)
    public void loginClicked() {

        Log.d("login account");

        Flow.get(MainActivity.getInstance()).set(new LoginScreen(LoginScreen.ViewMode.Login), Flow.Direction.ADD_LEFT_IN_ANIMATE);


    }


}
