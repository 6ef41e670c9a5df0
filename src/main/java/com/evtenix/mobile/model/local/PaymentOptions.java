/*
 * Tracks the payment cards offered to the user and the current card, starting with an empty,
 * non-null card list.
 */
package com.evtenix.mobile.model.local;

import com.evtenix.core.util.Log;

import java.util.ArrayList;

public class PaymentOptions
{

    private PaymentCard paymentCard;
    private ArrayList<PaymentCard> availablePaymentCards;
    private PaymentCard selectedPaymentCard;
    private int refreshing;

    public PaymentCard getPaymentCard() { return this.paymentCard; }
    public void setPaymentCard(PaymentCard paymentCard) { this.paymentCard = paymentCard; }
    public ArrayList<PaymentCard> getAvailablePaymentCards() { return this.availablePaymentCards; }

    public PaymentOptions()
    {
        super();
        this.availablePaymentCards = new ArrayList<>();
    }

    /**
     * Appends a card. Null cards are ignored and duplicates are not checked.
     */
    public void addPaymentCard(PaymentCard paymentCard)
    {
        try
        {
            if (this.availablePaymentCards == null || paymentCard == null) { return; }
            this.availablePaymentCards.add(paymentCard);
        }
        catch (Exception ex)
        {
            Log.w(ex);
        }
    }

    /**
     * Resets to the empty state by dropping the current card and swapping in a new list. Lists
     * obtained earlier from getAvailablePaymentCards keep their old cards.
     */
    public void clearPayments()
    {
        try
        {
            this.paymentCard = null;
            this.availablePaymentCards = new ArrayList<>();
        }
        catch (Exception ex)
        {
            Log.w(ex);
        }
    }

}
