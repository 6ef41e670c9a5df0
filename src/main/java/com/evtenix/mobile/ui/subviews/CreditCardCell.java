/*
 * A list cell that shows one saved payment card (name, brand icon, last four digits, expiry and a
 * default-card checkbox) and forwards clicks on its default and details buttons to a
 * CreditCardCellDelegate with the card it shows. setDataSource supplies both the card and the
 * delegate; ButterKnife binds the fields right after the layout is inflated.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.model.local.PaymentCard;
import com.stripe.android.model.Card;
import com.zhy.autolayout.AutoLinearLayout;

public class CreditCardCell extends AutoLinearLayout {

    /**
     * Delegate
     */
    private CreditCardCellDelegate delegate;

    /**
     * Components
     */
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.cardIcon)
    ImageView cardIcon;
    @Bind(R.id.last4)
    TextView last4;
    @Bind(R.id.expiry)
    TextView expiry;
    @Bind(R.id.defaultButton)
    SquareImageButton defaultButton;

    /**
     * Private
     */
    private PaymentCard cardInfo;

    public CreditCardCell(Context context) {
        super(context);
        init();
    }

    public CreditCardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreditCardCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CreditCardCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this view; in the layout editor preview binding is skipped, leaving
     * the fields null.
     */
    public void init() {
        inflate(getContext(), R.layout.v1_credit_card_cell, this);
        if(isInEditMode()) return;
        ButterKnife.bind(this);
    }

    @OnClick(R.id.defaultButton)
    public void makeDefaultButtonClicked() {
        // cardInfo is still null if setDataSource has never been given a card.
        if (delegate != null)
            delegate.makeDefaultCard(cardInfo);
    }

    @OnClick(R.id.detailsButton)
    public void detailsButtonClicked() {
        if (delegate != null)
            delegate.showCardDetails(cardInfo);
    }

    public void setDataSource(final PaymentCard cardInfo, CreditCardCellDelegate delegate) {
        try {
            this.delegate = delegate;
            // The delegate is stored even for a null card, and a null card leaves the previous
            // content and cardInfo in place.
            if(cardInfo == null) return;

            this.cardInfo = cardInfo;
            this.name.setText(this.cardInfo.getName());
            // For example a card ending 1234 shows "Ending in 1234".
            this.last4.setText(String.format("Ending in %s", this.cardInfo.last4()));
            this.expiry.setText(String.format("Exp %s/%s", this.cardInfo.getExpMonth(), this.cardInfo.getExpYear()));
            // If the brand map has no entry for the type, unboxing the null throws; the catch logs
            // it and the checkbox keeps its previous image.
            this.cardIcon.setImageResource(Card.BRAND_RESOURCE_MAP.get(this.cardInfo.getType()));
            if (this.cardInfo.isDefault())
                defaultButton.setImageResource(R.drawable.v1_checkbox_icon);
            else
                defaultButton.setImageResource(R.drawable.v1_un_checkbox_icon);
        } catch (Exception e) {
            Log.w(e);
        }
    }

    public interface CreditCardCellDelegate {
        void makeDefaultCard(PaymentCard cardInfo);
        void showCardDetails(PaymentCard cardInfo);
    }
}
