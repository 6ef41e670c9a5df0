package com.evtenix.mobile.model.local;

import java.util.Calendar;
import java.util.Date;

/**
 * A saved card as the app shows it: brand, last four digits and expiry ("MM" and "YY"), with
 * the Stripe source id it stands for.
 */
public class PaymentCard
{
    private String type;
    private String last4;
    private String expMonth;
    private String expYear;
    private String name;
    private String zip;
    private String cvc;
    private String sourceId;
    private long addDate;
    private boolean isDefault;

    public PaymentCard(String type, String last4, String expMonth, String expYear)
    {
        this.type = type;
        this.last4 = last4;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getType() { return this.type; }
    public String last4() { return this.last4; }
    public String getExpMonth() { return this.expMonth; }
    public String getExpYear() { return this.expYear; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    public String getZip() { return this.zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getCvc() { return this.cvc; }
    public void setCvc(String cvc) { this.cvc = cvc; }
    public String getSourceId() { return this.sourceId; }
    public void setSourceId(String sourceId) { this.sourceId = sourceId; }
    public long getAddDate() { return this.addDate; }
    public void setAddDate(long addDate) { this.addDate = addDate; }
    public boolean isDefault() { return this.isDefault; }
    public void setDefault(boolean isDefault) { this.isDefault = isDefault; }

    /**
     * The card is good through the last day of its expiry month MM/20YY, so this is true when the
     * date is at or after the first moment of the following month.
     */
    public boolean expiresBeforeDate(Date date)
    {
        Calendar endOfExpiryMonth = Calendar.getInstance();
        endOfExpiryMonth.clear();
        // Calendar months count from 0, so month MM there is the month after the expiry month.
        endOfExpiryMonth.set(2000 + Integer.parseInt(this.expYear), Integer.parseInt(this.expMonth), 1);
        return !date.before(endOfExpiryMonth.getTime());
    }
}
