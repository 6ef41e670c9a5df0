/*
 * Shows one form that switches between signing in and registering. It checks each input field as
 * the field gains and loses focus, and it starts a login or an account creation when the submit
 * button is tapped. When the view is attached, the fields are bound, fonts and colors are captured
 * and applied, and the starting mode is read from the current LoginScreen. Submitting registers
 * this view with ObservationCenter under a key. handleNotification then receives the result and
 * either shows an error dialog or replaces the navigation history with a dashboard or welcome
 * screen.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CustomMaterialEditText;
import com.evtenix.mobile.ui.v1.screens.ForgotPasswordScreen;
import com.evtenix.mobile.ui.v1.screens.LoginScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

/**
 * This view is its own focus listener, validation delegate and notification observer. Each
 * callback therefore works out which bound field, or which notification key, it received.
 */
@SuppressLint("NewApi")
public class LoginView extends AutoRelativeLayout
        implements
        FlowView,
        ObservationCenter.ObserverListener,
        View.OnFocusChangeListener,
        CustomMaterialEditText.EditTextValidationInterface
{
    /**
     * The same bundle is reused on every save. The superclass state goes in under this class's
     * name, and onRestoreInstanceState reads it back with the same key.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Bind(R.id.createAccountButton) Button createAccountButton;
    @Bind(R.id.loginButton) Button loginButton;

    @Bind(R.id.signupLayout) View signupLayout;
    @Bind(R.id.fname) CustomMaterialEditText fname;
    @Bind(R.id.lname) CustomMaterialEditText lname;
    @Bind(R.id.email) CustomMaterialEditText email;
    @Bind(R.id.password) CustomMaterialEditText password;
    @Bind(R.id.phone) CustomMaterialEditText phone;
    @Bind(R.id.zipCode) CustomMaterialEditText zipCode;
    @Bind(R.id.termsLabel) TextView termsLabel;

    @Bind(R.id.loginLayout) View loginLayout;
    @Bind(R.id.loginEmail) CustomMaterialEditText loginEmail;
    @Bind(R.id.loginPassword) CustomMaterialEditText loginPassword;
    @Bind(R.id.forgotPassword) Button forgotPassword;
    @Bind(R.id.registerLoginButton) Button registerLoginButton;

    /**
     * These are read from inflated views in viewsPopulated before any typeface is changed. The
     * bold and book faces mark the active and inactive mode buttons.
     */
    private Typeface boldTypeFace;
    private Typeface bookTypeFace;
    private Typeface regularPTSans;
    private Typeface boldPTSans;

    /**
     * Set from the LoginScreen on attach and by the two mode buttons. loginRegisterButtonClicked
     * reads it to decide which form to submit.
     */
    private LoginScreen.ViewMode viewMode;

    /**
     * Resolved in viewsPopulated. A field shows completeColor when its text is valid and
     * primaryColor otherwise.
     */
    private int primaryColor;
    private int fieldDefaultAppearanceColor;
    private int completeColor;
    private int errorColor;

    public LoginView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Save must be enabled for the framework to call onSaveInstanceState and
        // onRestoreInstanceState on this view.
        this.setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Binding must come first, because viewsPopulated reads the bound fields.
        ButterKnife.bind(this);

        // In the layout editor, setup stops here and only the bound views remain.
        if(isInEditMode()){ return; }
        LoginScreen loginScreen = Path.get(this.getContext());

        this.viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Unbinding sets all bound fields to null. No method that touches them may run after
        // detach until the view is attached and bound again.
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize()
    {
        Log.d("Login view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        super.onSaveInstanceState();
        // The superclass state is nested inside the shared bundle so that onRestoreInstanceState
        // can unwrap it by class name.
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Login mode shows loginLayout and hides signupLayout and termsLabel; any other mode does the
     * reverse. INVISIBLE keeps the hidden layout taking up its space. The active mode's button
     * gets white text and the bold face, the other gets primary color and the book face, and the
     * submit button's label follows the mode.
     */
    private void updateViewForMode()
    {
        if(viewMode == LoginScreen.ViewMode.Login)
        {
            this.signupLayout.setVisibility(INVISIBLE);
            this.termsLabel.setVisibility(INVISIBLE);
            this.loginLayout.setVisibility(VISIBLE);

            this.registerLoginButton.setText("LOGIN");
            this.loginButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.v1_white_1));
            this.loginButton.setTypeface(boldTypeFace);
            this.createAccountButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
            this.createAccountButton.setTypeface(bookTypeFace);
        }
        else
        {
            this.signupLayout.setVisibility(VISIBLE);
            this.termsLabel.setVisibility(VISIBLE);
            this.loginLayout.setVisibility(INVISIBLE);

            this.registerLoginButton.setText("REGISTER");
            this.loginButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.colorPrimary));
            this.loginButton.setTypeface(bookTypeFace);
            this.createAccountButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.v1_white_1));
            this.createAccountButton.setTypeface(boldTypeFace);
        }
    }

    public void viewsPopulated() {
        // These typefaces are read before updateViewForMode and the setTypeface calls below change
        // them, so they hold the faces the layout was inflated with.
        boldTypeFace = this.loginButton.getTypeface();
        bookTypeFace = this.createAccountButton.getTypeface();

        regularPTSans = this.phone.getTypeface();
        boldPTSans = this.zipCode.getTypeface();

        // The cast requires the current path to be a LoginScreen. Any other screen type throws
        // ClassCastException here.
        viewMode = ((LoginScreen)Path.get(this.getContext())).getViewMode();

        this.updateViewForMode();

        primaryColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_white_1);
        fieldDefaultAppearanceColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_white_30_percent);
        completeColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.colorPrimary);
        errorColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_white_1);

        // CAP_WORDS capitalizes each word of the names. The password variation masks the
        // characters as they are typed.
        fname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        zipCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        loginEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        fname.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        lname.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        email.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        password.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        phone.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        zipCode.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        loginEmail.setDefaultAppearanceColor(fieldDefaultAppearanceColor);
        loginPassword.setDefaultAppearanceColor(fieldDefaultAppearanceColor);

        fname.setErrorColor(errorColor);
        lname.setErrorColor(errorColor);
        email.setErrorColor(errorColor);
        password.setErrorColor(errorColor);
        phone.setErrorColor(errorColor);
        zipCode.setErrorColor(errorColor);
        loginEmail.setErrorColor(errorColor);
        loginPassword.setErrorColor(errorColor);

        fname.setTypeface(boldPTSans);
        lname.setTypeface(boldPTSans);
        email.setTypeface(boldPTSans);
        password.setTypeface(boldPTSans);
        phone.setTypeface(boldPTSans);
        zipCode.setTypeface(boldPTSans);
        loginEmail.setTypeface(boldPTSans);
        loginPassword.setTypeface(boldPTSans);

        fname.setHintTypeface(regularPTSans);
        lname.setHintTypeface(regularPTSans);
        email.setHintTypeface(regularPTSans);
        password.setHintTypeface(regularPTSans);
        phone.setHintTypeface(regularPTSans);
        zipCode.setHintTypeface(regularPTSans);
        loginEmail.setHintTypeface(regularPTSans);
        loginPassword.setHintTypeface(regularPTSans);

        fname.setTextColor(primaryColor);
        lname.setTextColor(primaryColor);
        email.setTextColor(primaryColor);
        password.setTextColor(primaryColor);
        phone.setTextColor(primaryColor);
        zipCode.setTextColor(primaryColor);
        loginEmail.setTextColor(primaryColor);
        loginPassword.setTextColor(primaryColor);

        // This view handles focus for all eight fields. onFocusChange casts the view it receives,
        // so only CustomMaterialEditText fields may be registered here.
        fname.setOnFocusChangeListener(this);
        lname.setOnFocusChangeListener(this);
        email.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        phone.setOnFocusChangeListener(this);
        zipCode.setOnFocusChangeListener(this);
        loginEmail.setOnFocusChangeListener(this);
        loginPassword.setOnFocusChangeListener(this);

        // Each field gets this view as its delegate. validateText then chooses the rule by the
        // field's identity.
        fname.setDelegate(this);
        lname.setDelegate(this);
        email.setDelegate(this);
        password.setDelegate(this);
        phone.setDelegate(this);
        zipCode.setDelegate(this);
        loginEmail.setDelegate(this);
        loginPassword.setDelegate(this);

        // Reformats the phone number after every edit.
        phone.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s){
                // The watcher detaches itself before setText, because setText would fire
                // afterTextChanged again and recurse without end. It reattaches after the cursor
                // has been moved.
                phone.removeTextChangedListener(this);
                String oldValue = s.toString();
                String newValue = TextValidation.convertPhoneNumber(oldValue);
                phone.setText(newValue);
                // The cursor goes to the end of the new text, because the reformatted text may
                // differ in length from what was typed.
                phone.setSelection(newValue.length());
                phone.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // A state saved by onSaveInstanceState arrives as the bundle, and the superclass state
        // inside it is unwrapped by class name. Any other Parcelable goes straight to the
        // superclass.
        if(state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
    {
        // Freezes only this view's own state and skips dispatch to its children, so the child
        // fields do not save their own state through this call.
        dispatchFreezeSelfOnly(container);
    }

    // <editor-fold desc="Click Actions">

    @OnClick(R.id.createAccountButton)
    public void creatAccountClicked(){
        Log.d("create account");
        // Switching mode only changes visibility and button styles. The contents of both forms are
        // kept.
        viewMode = LoginScreen.ViewMode.CreateAccount;
        this.updateViewForMode();
    }

    @OnClick(R.id.loginButton)
    public void loginClicked(){
        Log.d("login account");
        viewMode = LoginScreen.ViewMode.Login;
        this.updateViewForMode();
    }

    @OnClick(R.id.forgotPassword)
    public void forgotPasswordClicked(){
        ForgotPasswordScreen forgotPasswordScreen = new ForgotPasswordScreen();
        // Pushes the forgot-password screen through the activity's Flow with a left-in animation.
        Flow.get(MainActivity.getInstance()).set(forgotPasswordScreen, Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.registerLoginButton)
    public void loginRegisterButtonClicked(){
        // Only the Login and CreateAccount modes submit; any other viewMode does nothing.
        if(viewMode == LoginScreen.ViewMode.Login)
        {
            // Both login fields must pass. Otherwise a generic alert appears and nothing is sent.
            if(this.loginEmail.isValid() && this.loginPassword.isValid())
            {
                // The observer is added before login starts, so a result posted during the call
                // still reaches handleNotification.
                ObservationCenter.getInstance().addObserver("login_observer", this);
                final String title = "SIGNING IN";
                SlickActivityIndicator.showActivityIndicator(title);

                // The raw field texts are sent, and the outcome comes back through
                // handleNotification.
                BackendHandler.getInstance().getFirebaseHandler().login(this.loginEmail.getText().toString(), this.loginPassword.getText().toString());
            }
            else
            {
                //Show error alert
                this.showErrorAlert();
            }
        }
        else if(viewMode == LoginScreen.ViewMode.CreateAccount)
        {
            // All six registration fields must pass. They are checked left to right, and the first
            // failure skips the rest and leads to the alert.
            if(this.fname.isValid() && this.lname.isValid() && this.email.isValid() && this.password.isValid() && this.phone.isValid() && this.zipCode.isValid())
            {
                final String title = "CREATING ACCOUNT";
                SlickActivityIndicator.showActivityIndicator(title);

                // handleNotification handles this key exactly as it handles the login key.
                ObservationCenter.getInstance().addObserver("create_account_observer", this);

                BackendHandler.getInstance().getFirebaseHandler().createAccount(
                        this.email.getText().toString(),
                        this.password.getText().toString(),
                        this.fname.getText().toString(),
                        this.lname.getText().toString(),
                        this.phone.getText().toString(),
                        this.zipCode.getText().toString());
            }
            else
            {
                //Show error alert
                this.showErrorAlert();
            }
        }
    }

    // </editor-fold>

    private void showErrorAlert()
    {
        // The message is the same whichever field failed. Per-field messages come from
        // onFocusChange.
        SlickDialog.createSlickDialog("Input Error", "There is some missing field above, please enter valid values and try again.", "OK", null, null);
    }

    // <editor-fold desc="Flow View interface">

    @Override
    public Flow.Direction getFlowEnterDirection() {
        // Entering uses the add-from-left animation, and both exit and back use the matching
        // remove-to-left one.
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
    public boolean removeOnBackPressed() {
        return false;
    }

    @Override
    public void onViewAdded() {
        // Rebuilds the terms text each time the view is added to the flow.
        this.updateTermsLabel();
    }
    @Override
    public void onViewRemoved() {}

    // </editor-fold>

    private void updateTermsLabel()
    {
        // setText replaces any earlier content, so repeated calls do not duplicate the appended
        // links.
        this.termsLabel.setText("By creating your account, you agree to the\n");

        String termOfServiceString = Html.fromHtml("terms of service").toString();
        SpannableString termsOfServiceText = new SpannableString(termOfServiceString);

        // A tap opens the terms page in a WebViewScreen. updateDrawState turns off the underline a
        // clickable span would draw by default.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                WebViewScreen webViewScreen = new WebViewScreen("https://www.app-vendor.example/termsofservice", "Terms of Service");
                Flow.get(MainActivity.getInstance()).set(webViewScreen, Flow.Direction.ADD_LEFT_IN_ANIMATE);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        String privacyPolicyString = Html.fromHtml("privacy policy").toString();
        SpannableString privacyPolicyText = new SpannableString(privacyPolicyString);

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewScreen webViewScreen = new WebViewScreen("https://www.app-vendor.example/privacypolicy", "Privacy Policy");
                Flow.get(MainActivity.getInstance()).set(webViewScreen, Flow.Direction.ADD_LEFT_IN_ANIMATE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // The color span and the click span cover the whole string from 0 to its length. For
        // example, "terms of service" has 16 characters, so the spans run from 0 to 16.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        int termsServiceLength = termOfServiceString.length();
        termsOfServiceText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.v1_white_1)), 0, termsServiceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsOfServiceText.setSpan(clickableSpan, 0, termsServiceLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyPolicyLength = privacyPolicyString.length();
        privacyPolicyText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.getContext(), R.color.v1_white_1)), 0, privacyPolicyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyText.setSpan(privacyClickableSpan, 0, privacyPolicyLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The label ends up as the intro line, the terms link, the word "and", the privacy link,
        // then a period.
        this.termsLabel.append(termsOfServiceText);
        this.termsLabel.append(" and ");
        this.termsLabel.append(privacyPolicyText);
        this.termsLabel.append(".");

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        this.termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }


    // <editor-fold desc="Observation Center">
    @Override
    public void handleNotification(String type, Object... args) {
        try {

            // Both keys are removed whichever one fired, so the next submit starts with no
            // leftover observer.
            if (type.equals("login_observer") || type.equals("create_account_observer")) {
                ObservationCenter.getInstance().removeObserver("login_observer", this);
                ObservationCenter.getInstance().removeObserver("create_account_observer", this);

                if (SlickActivityIndicator.isAnimating())
                {
                    SlickActivityIndicator.hideActivityIndicator();
                }

                // A non-null first argument is taken as an error message string. A null args array
                // or a null first argument means success. An empty args array makes args[0] throw,
                // and the catch below logs it.
                if (args != null && args[0] != null) {
                    SlickDialog.createSlickDialog("Error", (String) args[0], "OK", null, null);
                } else {

                    // On success the history is replaced with a single screen. That screen is the
                    // vehicle dashboard when the current user has at least one vehicle, and the
                    // welcome screen otherwise.
                    if (BackendHandler.getInstance().getFirebaseHandler().getCurrentUser() != null && !Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
                        Flow.get(MainActivity.getInstance()).setHistory(History.single(new VehicleDashboardScreen()), Flow.Direction.FORWARD_ANIMATE, true);
                    } else {
                        Flow.get(MainActivity.getInstance()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.FORWARD_ANIMATE, true);
                    }
                }
            }
        }catch (Exception e){
            // Any exception raised while handling is logged as a warning and not rethrown.
            Log.w(e);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Field Validation">

    private String validateField(CustomMaterialEditText view)
    {
        // "valid" is the marker for a passing field. onFocusChange compares against it ignoring
        // case, so no error message may equal it.
        String message = "valid";

        boolean validationResult = view.isValid();

        // An invalid field that matches none of the branches below still returns "valid".
        if(!validationResult)
        {
            if(view == this.fname){
                message = "Required";
            }
            else if(view == this.lname){
                message = "Required";
            }
            else if(view == this.email || view == this.loginEmail){
                message = "Please enter a valid email address.";
            }
            else if(view == this.password || view == this.loginPassword){
                message = "Passwords must be at least 6 characters long.";
            }
            else if(view == this.phone){
                message = "Please enter a valid phone number.";
            }
            else if(view == this.zipCode){
                message = "Please enter a valid zip code.";
            }
        }

        return message;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // The cast holds because only the eight text fields register this listener.
        CustomMaterialEditText editText = (CustomMaterialEditText)view;

        String message = this.validateField(editText);
        boolean validated = message.equalsIgnoreCase("valid");

        // Losing focus while invalid shows the message. Gaining focus while valid clears any
        // error. The other two combinations leave the error unchanged. For example, if the
        // password rule rejects a 3-character password, leaving that field shows the six-character
        // message.
        if(hasFocus == false && !validated)
        {
            editText.setError(message);
        }
        else if(hasFocus == true && validated)
        {
            editText.setError(null);
        }

        // The text color depends only on validity, not on focus.
        if(validated)
        {
            editText.setTextColor(this.completeColor);
        }
        else
        {
            editText.setTextColor(this.primaryColor);
        }
    }

    @Override
    public boolean validateText(CustomMaterialEditText editText) {

        // A field that matches none of the branches below fails validation.
        boolean validated = false;

        String text = editText.getText().toString();

        // Fields are matched by reference, so the login and registration email fields share one
        // rule, and so do the two password fields.
        if(editText == this.fname)
        {
            validated = TextValidation.validateFirstName(text);
        }
        else if(editText == this.lname)
        {
            validated = TextValidation.validateLastName(text);
        }
        else if(editText == this.email || editText == this.loginEmail)
        {
            validated = TextValidation.validateEmail(text);
        }
        else if(editText == this.password || editText == this.loginPassword)
        {
            validated = TextValidation.validatePassword(text);
        }
        else if(editText == this.phone)
        {
            validated = TextValidation.validatePhoneNumber(text);
        }
        else if(editText == this.zipCode)
        {
            validated = TextValidation.validateZipCode(text);
        }

        return validated;
    }
    // </editor-fold>
}
