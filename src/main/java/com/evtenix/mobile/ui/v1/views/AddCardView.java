/*
 * Shows a card form that either collects a new payment card or displays a saved one so it can be
 * removed. On attach it binds its views, reads the mode, the menu flag and any card from the
 * current AddCardScreen path, then styles the five input fields and wires a text watcher, focus
 * listener and validation delegate to each. Field checks run through validateText, which the
 * fields call back; in ADD_CARD mode it also decides whether the add button is enabled. Adding and
 * removing finish asynchronously. The view registers itself on ObservationCenter under a
 * notification name before each backend call. handleNotification then unregisters, hides the
 * activity indicator and navigates back, and a removal may first change the default card.
 * Detaching unregisters all three notification names.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import com.evtenix.mobile.model.local.PaymentCard;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CustomMaterialEditText;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.stripe.android.CardUtils;
import com.stripe.android.model.Card;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AddCardView extends AutoRelativeLayout implements FlowView, View.OnFocusChangeListener, CustomMaterialEditText.EditTextValidationInterface, ObservationCenter.ObserverListener {
    @Bind(R.id.addCardButton) Button addCardButton;
    @Bind(R.id.titleLabel) TextView titleLabel;
    @Bind(R.id.name) CustomMaterialEditText name;
    @Bind(R.id.cardNumber) CustomMaterialEditText cardNumber;
    @Bind(R.id.expiry) CustomMaterialEditText expiry;
    @Bind(R.id.cvc) CustomMaterialEditText cvc;
    @Bind(R.id.zipCode) CustomMaterialEditText zipCode;

    /**
     * Reused on every save to carry the superclass state under this class's name.
     */
    Bundle bundle = new Bundle();
    /**
     * When true, the expiry check is given null instead of the current vehicle schedule.
     */
    private boolean openedFromMenu;
    private Card creditCard;
    /**
     * Last brand applied to the form; updateCardBrand uses it to skip repeats, and the length
     * filters read it.
     */
    private String brand;
    private PaymentCard paymentCard;
    private Typeface regularPTSans;
    private Typeface boldPTSans;
    private int completeColor;
    private int textColor;
    private int primaryColor;
    private int errorColor;
    private AddCardScreen.ViewType mode;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids returned by canDeleteCard when removal is confirmed; handleNotification later uses them
     * to pick a new default card.
     */
    private ArrayList<String> nextValidCards;

    public AddCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the framework call onSaveInstanceState for this view so the wrapped bundle below is
        // produced.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens on every attach because onDetachedFromWindow unbinds. The edit-mode
        // return skips setup in a layout preview, where no AddCardScreen path is available.
        ButterKnife.bind(this);
        if (isInEditMode())
            return;

        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
        // Dropping all three observers here keeps a backend result that arrives after the view is
        // gone from reaching its cleared fields.
        ObservationCenter.getInstance().removeObserver("credit_cards_default_changed_observer", this);
        ObservationCenter.getInstance().removeObserver("credit_cards_add_observer", this);
        ObservationCenter.getInstance().removeObserver("credit_cards_remove_observer", this);
    }

    /*
     * Called when view is being destroyed
     */
    @Override
    protected void finalize() {
        Log.d("Add card view finalized");
    }

    /*
     * Called when instance state is being saved
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    /**
     * With VIEW_CARD mode and a card present, this locks all five fields, fills them and turns the
     * add button into a remove button. Otherwise it shows the "Unknown" brand icon. For example,
     * last4 "4242" shows as "************4242", and month 7 with year 28 shows as "7/28". An
     * exception is only logged, so the form can be left partly filled.
     */
    private void updateViewForMode() {
        try {
            if (mode == AddCardScreen.ViewType.VIEW_CARD) {
                if (paymentCard != null) {
                    titleLabel.setText("CREDIT CARD DETAILS");
                    name.setEnabled(false);
                    cardNumber.setEnabled(false);
                    expiry.setEnabled(false);
                    cvc.setEnabled(false);
                    zipCode.setEnabled(false);

                    // trigger update card brand
                    updateCardBrand(paymentCard.getType());

                    name.setText(paymentCard.getName());
                    cardNumber.setText(String.format("************%s", paymentCard.last4()));
                    expiry.setText(String.format("%s/%s", paymentCard.getExpMonth(), paymentCard.getExpYear()));
                    cvc.setText(paymentCard.getCvc());
                    zipCode.setText(paymentCard.getZip());

                    addCardButton.setText("REMOVE CARD");
                    addCardButton.setEnabled(true);
                }
            } else {
                updateCardBrand("Unknown");
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    /*
     * All UI initialization is done in this method
     */
    public void viewsPopulated() {

        // setup initial state of the view
        AddCardScreen screen = (AddCardScreen) Path.get(getContext());
        mode = screen.getMode();
        openedFromMenu = screen.isOpenedFromMenu();
        if (mode == AddCardScreen.ViewType.VIEW_CARD)
            paymentCard = screen.getCard();
        else
            paymentCard = null;
        // Both typefaces are read from the layout before setTypeface below replaces name's
        // typeface. The bold face is then used for typed text and the regular face for hints.
        regularPTSans = name.getTypeface();
        boldPTSans = zipCode.getTypeface();

        // Colors are resolved through the MainActivity instance rather than this view's own
        // context.
        completeColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_red_1);
        textColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_field_color_dark);
        primaryColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_light_grey);
        errorColor = ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_red_1);

        name.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
        cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        expiry.setInputType(InputType.TYPE_CLASS_NUMBER);
        cvc.setInputType(InputType.TYPE_CLASS_NUMBER);
        zipCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        // card holders name can contain space
        name.shouldIgnoreSpace(false);

        name.setTypeface(boldPTSans);
        cardNumber.setTypeface(boldPTSans);
        expiry.setTypeface(boldPTSans);
        cvc.setTypeface(boldPTSans);
        zipCode.setTypeface(boldPTSans);

        name.setHintTypeface(regularPTSans);
        cardNumber.setHintTypeface(regularPTSans);
        expiry.setHintTypeface(regularPTSans);
        cvc.setHintTypeface(regularPTSans);
        zipCode.setHintTypeface(regularPTSans);

        name.setDefaultAppearanceColor(primaryColor);
        cardNumber.setDefaultAppearanceColor(primaryColor);
        expiry.setDefaultAppearanceColor(primaryColor);
        cvc.setDefaultAppearanceColor(primaryColor);
        zipCode.setDefaultAppearanceColor(primaryColor);

        name.setTypedTextColor(textColor);
        cardNumber.setTypedTextColor(textColor);
        expiry.setTypedTextColor(textColor);
        cvc.setTypedTextColor(textColor);
        zipCode.setTypedTextColor(textColor);

        name.setErrorColor(errorColor);
        cardNumber.setErrorColor(errorColor);
        expiry.setErrorColor(errorColor);
        cvc.setErrorColor(errorColor);
        zipCode.setErrorColor(errorColor);

        // Each field gets its own watcher instance, closed over that field, so afterTextChanged
        // can tell which field changed.
        name.addTextChangedListener(getTextWatcher(name));
        cardNumber.addTextChangedListener(getTextWatcher(cardNumber));
        expiry.addTextChangedListener(getTextWatcher(expiry));
        cvc.addTextChangedListener(getTextWatcher(cvc));
        zipCode.addTextChangedListener(getTextWatcher(zipCode));

        name.setOnFocusChangeListener(this);
        cardNumber.setOnFocusChangeListener(this);
        expiry.setOnFocusChangeListener(this);
        cvc.setOnFocusChangeListener(this);
        zipCode.setOnFocusChangeListener(this);

        // Setting the delegate makes each field call validateText on this view to decide whether
        // its content is valid.
        name.setDelegate(this);
        cardNumber.setDelegate(this);
        expiry.setDelegate(this);
        cvc.setDelegate(this);

        zipCode.setDelegate(this);

        // Called after the watchers are attached, so the setText calls made in VIEW_CARD mode also
        // pass through them.
        updateViewForMode();

        // set listener for done button on zip code
        zipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validateAndAddCreditCard();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns a user-facing message for an invalid field, or the literal "valid" when the field
     * passes. onFocusChange compares against that sentinel. An unrecognised field also yields
     * "valid".
     */
    private String validateField(CustomMaterialEditText view) {
        if (!view.isValid()) {
            if (view == name)
                return "Please enter a name.";
            else if (view == cardNumber)
                return "Invalid card number.";
            else if (view == expiry)
                return "Invalid exp date.";
            else if (view == cvc)
                return "Invalid code.";
            else if (view == zipCode)
                return "Invalid zip code.";
            else
                return "valid";
        }
        return "valid";
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unwrapped; any other state, including null, goes to the superclass
        // unchanged.
        if (state instanceof Bundle) // implicit null check
        {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezing and thawing only this view means the child fields neither save nor restore
        // their own state here.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * In VIEW_CARD mode it leaves at once. If all five fields are valid, it offers to add the card
     * before leaving. If only some are valid, it warns that the changes will be discarded. If none
     * are valid, it leaves without asking.
     */
    @OnClick(R.id.backButton) public void backClicked() {
        if (mode == AddCardScreen.ViewType.VIEW_CARD)
            navigateBack();
        else if (validateCard()) {
            SlickDialog.createSlickDialog("ADD CARD", "Do you want to add this card to your Slick card list?", "Add", "Cancel", new SlickDialog.SlickDialogListener() {

                public void onPrimaryButtonClicked() {
                    try {
                        validateAndAddCreditCard();
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }

                public void onSecondaryButtonClicked() {
                    navigateBack();
                    Log.d("Add card cancelled when going back");
                }

                public void onCancelled() {
                    navigateBack();
                    Log.d("Add card cancelled when going back");
                }
            });
        } else if (anyFieldEntryValid()) {
            SlickDialog.createSlickDialog("WARNING", "You have unfinished changes for your card. Going back will discard the changes. Do you want to continue?", "Discard", "Stay Here", new SlickDialog.SlickDialogListener() {

                public void onPrimaryButtonClicked() {
                    try {
                        navigateBack();
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }

                public void onSecondaryButtonClicked() {
                    Log.d("Discard cancelled when going back");
                }

                public void onCancelled() {
                    Log.d("Discard cancelled when going back");
                }
            });
        } else
            navigateBack();
    }

    public void goBack() {
        navigateBack();
    }

    private void navigateBack() {
        MainActivity.hideKeyboard();
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    /**
     * True only when all five fields report valid; this gates adding the card.
     */
    private boolean validateCard() {
        return name.isValid() &&
                cardNumber.isValid() &&
                (expiry.isValid()) &&
                cvc.isValid() &&
                zipCode.isValid();
    }

    /**
     * True when at least one field reports valid; backClicked uses this to tell a partly filled
     * form from an untouched one.
     */
    private boolean anyFieldEntryValid() {
        return name.isValid() ||
                cardNumber.isValid() ||
                expiry.isValid() ||
                cvc.isValid() ||
                zipCode.isValid();
    }

    /**
     * In VIEW_CARD mode it asks for confirmation, then checks canDeleteCard. That call returns
     * whether removal is allowed plus the ids of the cards that would remain payable. The remove
     * observer is registered before removePaymentCard so the completion notification is received.
     * In any other mode the button adds the card.
     */
    @OnClick(R.id.addCardButton) public void addCardClicked() {
        if (mode == AddCardScreen.ViewType.VIEW_CARD) {
            Log.d("check remove card clicked");
            SlickDialog.createSlickDialog("REMOVE CARD", "This card will be removed from your Slick card list.", "Remove", "Cancel", new SlickDialog.SlickDialogListener() {

                public void onPrimaryButtonClicked() {
                    try {
                        Pair<Boolean, ArrayList<String>> answer = BackendHandler.getInstance().getStripeHandler().canDeleteCard(paymentCard);
                        boolean isValid = answer.first;
                        nextValidCards = answer.second;
                        if (!isValid) {
                            Log.d("cant delete card, warn");
                            SlickDialog.createSlickDialog("ERROR", "This card cannot be deleted since it is the last valid card required for payment.", "OK", null, null);
                            return;
                        }

                        // setup for delete
                        Log.d("Delete card start");
                        SlickActivityIndicator.showActivityIndicator("REMOVING CARD");
                        ObservationCenter.getInstance().addObserver("credit_cards_remove_observer", AddCardView.this);
                        BackendHandler.getInstance().getStripeHandler().removePaymentCard(paymentCard.getSourceId());
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }

                public void onSecondaryButtonClicked() {
                    Log.d("Delete card cancelled");
                }

                public void onCancelled() {
                    Log.d("Delete card cancelled");
                }
            });
        } else {
            Log.d("check addCardButton");
            validateAndAddCreditCard();
        }
    }

    /**
     * Returns quietly unless all fields are valid. The expiry text is split on "/", so "07/28"
     * becomes month 7 and year 28. A parse failure is logged, and the card object is only sent if
     * one exists. The add observer is registered before addPaymentCard so the result reaches
     * handleNotification.
     */
    private void validateAndAddCreditCard() {
        if (!validateCard())
            return;

        // Create credit card object
        try {
            String date = expiry.getText().toString();
            // This local array shadows the expiry field for the rest of the try block.
            String[] expiry = TextUtils.split(date, "/");
            creditCard = new Card(cardNumber.getText().toString(),
                    Integer.valueOf(expiry[0]),
                    Integer.valueOf(expiry[1]),
                    cvc.getText().toString());
        } catch (Exception e) {
            Log.w(e);
        }

        if (creditCard != null) {
            try {
                creditCard.setName(name.getText().toString().trim());
                creditCard.setAddressZip(zipCode.getText().toString().trim());
                SlickActivityIndicator.showActivityIndicator("ADDING CARD");
                ObservationCenter.getInstance().addObserver("credit_cards_add_observer", this);
                BackendHandler.getInstance().getStripeHandler().addPaymentCard(creditCard);
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    /**
     * Brand names are compared ignoring case, so an unchanged brand does nothing. Once the CVC has
     * at least three characters it is checked again and its error shown or cleared, because the
     * CVC check also reads the card number. The right icon comes from the brand's resource in
     * Card.BRAND_RESOURCE_MAP.
     */
    private void updateCardBrand(String brand) {
        if (brand.equalsIgnoreCase(this.brand))
            return;

        this.brand = brand;

        // check if cvc is valid
        if (cvc.getText().toString().length() >= 3) {
            if (!cvc.reValidate())
                cvc.setError2(validateField(cvc));
            else
                cvc.setError2(null);
        }

        int resource = Card.BRAND_RESOURCE_MAP.get(this.brand);
        Drawable drawable = null;
        // The two-argument getDrawable is used from Lollipop on; older releases use the
        // one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             drawable = getResources().getDrawable(resource, null);
        } else {
             drawable = getResources().getDrawable(resource);
        }
        cardNumber.setRightIcon(drawable);
    }

    /**
     * American Express allows a 4-digit code and every other brand 3. The new array replaces any
     * filters the field already had.
     */
    private void updateCVCLength() {
        if ("American Express".equals(brand)) {
            cvc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
        } else {
            cvc.setFilters(new InputFilter[] {new InputFilter.LengthFilter(3)});
        }
    }

    /**
     * American Express caps the number at 15 digits, Diners Club at 14, and any other brand at 16.
     */
    private void updateCardNumberLength() {
        if ("American Express".equals(brand)) {
            cardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        } else if("Diners Club".equals(brand)) {
            cardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});
        } else {
            cardNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        }
    }

    /**
     * The screen slides in from the left; exiting and going back both use the matching left-out
     * removal.
     */
    @Override
    public Flow.Direction getFlowEnterDirection() {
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

    /**
     * Returns true so the back press removes this screen.
     */
    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast holds because this listener is registered only on the five custom fields.
        CustomMaterialEditText field = (CustomMaterialEditText)v;
        String error = validateField(field);
        boolean isValid = error.equalsIgnoreCase("valid");
        // An error appears when an invalid field loses focus and clears when a valid field gains
        // focus. The other two combinations leave the current error as it is.
        if (!hasFocus && !isValid) {
            field.setError2(error);
        } else if (hasFocus && isValid) {
            field.setError2(null);
        }
    }

    /**
     * Every edit clears the field's error. After a card number changes, a detected brand updates
     * the icon and both length limits; "Unknown" is ignored, so the last detected brand stays in
     * place.
     */
    private TextWatcher getTextWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CustomMaterialEditText field = (CustomMaterialEditText) editText;
                field.setError2(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                CustomMaterialEditText field = (CustomMaterialEditText) editText;

                if (field == cardNumber) {
                    String brand = CardUtils.getPossibleCardType(field.getText().toString());
                    if (!brand.equals("Unknown")) {
                        updateCardBrand(brand);
                        updateCVCLength();
                        updateCardNumberLength();
                    }
                } else if (field == expiry) {
                    // This watcher is removed before the reformatted date is written back, so
                    // setText does not re-enter it. A fresh watcher is added afterwards, and the
                    // cursor is moved to the end of the new text.
                    expiry.removeTextChangedListener(this);
                    String date = TextValidation.convertExpiryDate(s.toString());
                    expiry.setText(date);
                    expiry.setSelection(date.length());
                    // set text watcher
                    expiry.addTextChangedListener(getTextWatcher(expiry));
                }
            }
        };
    }

    /**
     * Called by each field to validate its content. The CVC is checked together with the card
     * number. The expiry is checked against the current vehicle schedule unless the screen was
     * opened from the menu.
     */
    @Override
    public boolean validateText(CustomMaterialEditText field) {
        String value = field.getText().toString();
        boolean result = false;

        if (field == name)
            result = TextValidation.validateCardName(value);
        else if (field == cardNumber)
            result = TextValidation.validateCardNumber(value);
        else if (field == expiry)
            result = TextValidation.validateExpiry(value, openedFromMenu ? null :
                    BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule());
        else if (field == cvc)
            result = TextValidation.validateCVC(value, cardNumber.getText().toString());
        else if (field == zipCode)
            result = TextValidation.validateZipCode(value);
        else
            result = false;

        // the add button is enabled only when every field is valid
        if (mode == AddCardScreen.ViewType.ADD_CARD) {
            // The add button turns on only when this field passes and all five fields report
            // valid; a failing field turns it off. In VIEW_CARD mode the button is left alone.
            if (result)
                addCardButton.setEnabled(name.isValid() && cardNumber.isValid() && expiry.isValid() && cvc.isValid() && zipCode.isValid());
            else
                addCardButton.setEnabled(false);
        }

        return result;
    }

    @Override
    public void handleNotification(String name, Object... data) {
        // Each branch unregisters its own name first, so each registration is handled at most
        // once.
        if (name.equalsIgnoreCase("credit_cards_add_observer")) {
            ObservationCenter.getInstance().removeObserver(name, this);
            try {
                if (SlickActivityIndicator.isAnimating())
                    SlickActivityIndicator.hideActivityIndicator();

                goBack();
            } catch (Exception e) {
                Log.w(e);
            }
        } else if (name.equalsIgnoreCase("credit_cards_remove_observer")) {
            ObservationCenter.getInstance().removeObserver(name, this);

            try {
                // if default card was deleted and the next list of valid payable cards dont include it
                // need to do logic to set another card as the default one
                PaymentCard activeCard = BackendHandler.getInstance().getStripeHandler().getDefaultCard();
                // If the default card is not among the ids that stay payable, the first such id is
                // made default. Navigation then waits for the default-changed notification;
                // otherwise the indicator is hidden and the view goes back straight away.
                if (!Util.isEmpty(nextValidCards) && activeCard != null && !nextValidCards.contains(activeCard.getSourceId())) {
                    String firstPayableCardId = nextValidCards.get(0);
                    ObservationCenter.getInstance().addObserver("credit_cards_default_changed_observer", this);
                    BackendHandler.getInstance().getStripeHandler().makeDefaultPaymentCard(firstPayableCardId);
                } else {
                    // go back
                    if (SlickActivityIndicator.isAnimating())
                        SlickActivityIndicator.hideActivityIndicator();

                    goBack();
                }
            } catch (Exception e) {
                Log.w(e);
            }
        } else if (name.equalsIgnoreCase("credit_cards_default_changed_observer")) {
            // Final step of a removal that needed a new default card.
            ObservationCenter.getInstance().removeObserver(name, this);
            if (SlickActivityIndicator.isAnimating())
                SlickActivityIndicator.hideActivityIndicator();

            goBack();

        }
    }
}
