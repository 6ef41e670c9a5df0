/*
 * Collects an email address and asks the backend to send a password-reset email, then reports the
 * result with a toast. Views are bound on attach and unbound on detach. Sending first registers
 * this view as an observer under the key reset_password_observer and then starts the request.
 * handleNotification removes that observer when the key arrives. A null params array or a null
 * first parameter counts as success and returns to login; otherwise the first parameter is shown
 * as the error text.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.TextValidation;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.subviews.CustomMaterialEditText;
import com.evtenix.mobile.ui.v1.screens.ForgotPasswordScreen;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * Forgot Password View
 *
 */
@SuppressLint("NewApi")
public class ForgotPasswordView extends AutoRelativeLayout implements ObservationCenter.ObserverListener {

    /**
     * My Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * View Elements
     */
    @Bind(R.id.backToLogin)
    Button backToLogin;
    @Bind(R.id.forgotPasswordLayout)
    View forgotPasswordLayout;
    @Bind(R.id.email)
    CustomMaterialEditText email;
    @Bind(R.id.sendEmailButton)
    Button sendEmailButton;

    /**
     * Save screen state
     */
    Bundle bundle = new Bundle();

    /**
     * Default Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public ForgotPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns on state saving so the save and restore overrides below are called; the view also
        // needs an id for that.
        setSaveEnabled(true);
    }

    /*
     ******** View Lifecycle ********
     */

    /**
     * On Finish Inflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * On Attached to Window
     */
    @Override
    protected void onAttachedToWindow() {
        // Binding here means the view fields are usable only while the view is attached.
        super.onAttachedToWindow();

        /* Bind to view */
        ButterKnife.bind(this);

        /* Edit Mode */
        if (isInEditMode()) return;

        /* Get screen */
        ForgotPasswordScreen screen = Path.get(getContext());

        /* Call views populated */
        viewsPopulated();
    }

    /**
     * On Detached from window
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        /* Unbind from view */
        ButterKnife.unbind(this);
    }

    /**
     * Finalize
     */
    @Override
    protected void finalize() {
        Log.d("Forgot Password view finalized");
    }

    /**
     * On Save Instance State
     *
     * @return Parcelable
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is wrapped in the reused bundle under this class's name;
        // onRestoreInstanceState unwraps it with the same key.
        super.onSaveInstanceState();

        /*Get the parcelable*/
        Parcelable superState = super.onSaveInstanceState();

        /*Add our own data and set the bundle*/
        bundle.putParcelable(ForgotPasswordView.this.getClass().getName(), superState);

        /*Return the parcelable state*/
        return bundle;
    }

    /**
     * Views Populated
     */
    public void viewsPopulated() {

        /* Setup email */
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Leaving the field with an invalid address sets the error, and entering it with a valid
        // one clears it; the other two cases leave the error unchanged. For example, typing abc
        // and moving away shows the error.
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                MaterialEditText editText = (MaterialEditText) view;
                boolean isValid = TextValidation.validateEmail(email.getText().toString());

                if (!focus && !isValid) {
                    /* Error */
                    editText.setError("Please enter a valid email address.");
                } else if (focus && isValid) {
                    /* Valid */
                    editText.setError(null);
                }
            }
        });
    }

    /**
     * On Restore Instance State
     *
     * @param state Parcelable
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A Bundle is unwrapped with the key written on save, and any other state goes to super as
        // it is.
        if (state instanceof Bundle) {

            /*Get the bundle*/
            Bundle mBundle = (Bundle) state;
            state = mBundle.getParcelable(getClass().getName());

        }

        /*Pass to super*/
        super.onRestoreInstanceState(state);
    }

    /**
     * Dispatch save instance
     *
     * @param container SparseArray
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is frozen, so the email text is not saved through the
        // children.
        dispatchFreezeSelfOnly(container);
    }

    /*
     ******** Actions ********
     */

    /**
     * Back to Login
     */
    @OnClick(R.id.backToLogin)
    public void backToLoginClicked() {
        Log.d("backToLogin clicked");
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    /**
     * Send Email Reset Password
     */
    @OnClick(R.id.sendEmailButton)
    public void setSendEmailButton() {
        String emailAddress = email.getText().toString();
        // An empty address returns at once, without registering an observer or sending a request.
        if (Util.isEmpty(emailAddress)) {
            return;
        }
        // The observer is registered before the request starts, so a result that is posted during
        // the call still reaches handleNotification.
        ObservationCenter.getInstance().addObserver("reset_password_observer", this);
        BackendHandler.getInstance().getFirebaseHandler().sendResetPasswordEmail(emailAddress);
    }

    @Override
    public void handleNotification(String eventKey, Object... params) {
        if (eventKey.equals("reset_password_observer")) {
            try {
                // The observer is removed before the result is handled, so this view stops
                // receiving later events for the key.
                ObservationCenter.getInstance().removeObserver("reset_password_observer", this);
                // An empty params array makes params[0] throw; that exception is caught below and
                // only logged.
                if (params == null || params[0] == null) {
                    Toast.makeText(MainActivity.getInstance(), "Reset password success", Toast.LENGTH_SHORT).show();
                    this.backToLoginClicked();
                } else {
                    String errorString = (String) params[0];
                    Toast.makeText(MainActivity.getInstance(), errorString, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure here, including a first parameter that is not a String, is only
                // logged and no toast is shown.
                Log.w(e);
            }
        }
    }
}
