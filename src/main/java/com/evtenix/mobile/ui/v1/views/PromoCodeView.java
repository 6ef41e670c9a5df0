/*
 * Lets the user enter a promo code and checks it through the backend's Stripe handler. Attaching
 * binds the layout and styles the code field. Tapping apply validates the text locally, shows an
 * activity indicator, listens for the validate_stripe_coupon notification and asks the Stripe
 * handler for the coupon with that same action name. When the notification arrives, the listener
 * is removed and the indicator dismissed, and the screen then either closes or shows an error
 * dialog.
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
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CustomMaterialEditText;
import com.evtenix.mobile.ui.v1.screens.PromoCodeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class PromoCodeView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {

    // Resizer
    ViewReSizer resizer = new ViewReSizer();

    // Promo code text view
    @Bind(R.id.promoCodeText)
    CustomMaterialEditText promoCodeText;

    // Apply btn
    @Bind(R.id.applyCodeButton)
    Button applyCodeButton;

    // Bundle
    Bundle bundle = new Bundle();

    // Handler
    private Handler handler = new Handler(Looper.getMainLooper());

    // Activity indicator
    private SlickActivityIndicator indicator = SlickActivityIndicator.createActivityIndicator(null);

    public PromoCodeView(Context context, AttributeSet attrs) {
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
        ButterKnife.bind(this);

        // In the layout editor only the binding runs, and no styling is applied.
        if (isInEditMode())
            return;

        PromoCodeScreen promoCodeScreen = Path.get(getContext());

        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resizing is switched off on detach, before the bound fields are cleared.
        resizer.deActivateResizing();
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("Vehicle name view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Styles the code field with a capital-letter input type, detail and error colours, a regular
     * font for the hint and a bold one for typed text; the fonts are read from assets on every
     * attach.
     */
    public void viewsPopulated() {
        // Changing input type
        promoCodeText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        promoCodeText.setDefaultAppearanceColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.colorDetail2));
        promoCodeText.setErrorColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_red_1));
        // Fonts
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "ptsans_bold.ttf");
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "ptsans_regular.ttf");
        promoCodeText.setHintTypeface(regularTypeface);
        promoCodeText.setTypeface(boldTypeface);
        promoCodeText.setTypedTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.colorPrimaryTitle));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Only this view's own state is saved and restored, not that of the code field or other
        // children.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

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
    public void onViewRemoved() {
        MainActivity.hideKeyboard();
    }

    @OnClick(R.id.backButton)
    public void back() {
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @Override
    public void handleNotification(String action, Object... args) {
        try {
            if (action.equals("validate_stripe_coupon")) {
                // The listener acts once: it is removed as soon as the reply arrives, and
                // applyCode adds it again for each new attempt.
                ObservationCenter.getInstance().removeObserver("validate_stripe_coupon", this);

                // Verification data
                boolean isVerified = (args.length > 0) ? (boolean) args[0] : false;

                handleCouponNotification(isVerified);
            }
        } catch (Exception e) {

        }
    }

    /**
     * On success the screen closes with the usual back animation; otherwise the user stays on it
     * to correct the code.
     */
    private void handleCouponNotification(boolean isVerified) {
        indicator.dismiss();

        if (isVerified) {
            back();
        } else {
            SlickDialog.createSlickDialog("Error", "Entered code is not valid.", "OK", null, null);
        }
    }

    /**
     * Validates the entered promo code.
     *
     * @return true if the code is non-empty and alphanumeric
     */
    private boolean validate() {
        String promoStr = promoCodeText.getText().toString();
        // Rejects empty text and anything Util.isAlphaNumeric refuses by showing the message on
        // the field; a passing code clears any earlier error.
        if (Util.isEmpty(promoStr) || !Util.isAlphaNumeric(promoStr)) {
            promoCodeText.setError2("Please enter a valid code.");
            return false;
        }

        promoCodeText.setError2(null);

        return true;
    }

    @OnClick(R.id.applyCodeButton)
    public void applyCode() {
        if (validate()) {
            indicator.show();

            // The listener is added before the request, so a reply posted during getCoupon still
            // reaches this view.
            ObservationCenter.getInstance().addObserver("validate_stripe_coupon", this);

            String coupon = promoCodeText.getText().toString();
            // getCoupon receives the same action string that handleNotification waits for.
            BackendHandler.getInstance().getStripeHandler().getCoupon(coupon, "validate_stripe_coupon");
        }
    }

    @Override
    public void onViewAdded() {

    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }
}
