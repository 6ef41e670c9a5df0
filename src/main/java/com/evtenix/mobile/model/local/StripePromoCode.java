/*
 * Stores a named discount as a percentage, a fixed amount and a discount value, and formats the
 * first two for display.
 */
package com.evtenix.mobile.model.local;

public class StripePromoCode
{
    private String name;
    private double percentOff;
    private double amountOff;
    private double discount;

    public StripePromoCode(String name, double percentOff, double amountOff, double discount)
    {
        this.name = name;
        this.percentOff = percentOff;
        this.amountOff = amountOff;
        this.discount = discount;
    }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

    public double getPercentOff() { return this.percentOff; }
    public void setPercentOff(double percentOff) { this.percentOff = percentOff; }

    public double getAmountOff() { return this.amountOff; }
    public void setAmountOff(double amountOff) { this.amountOff = amountOff; }

    public double getDiscount() { return this.discount; }
    public void setDiscount(double discount) { this.discount = discount; }

    /**
     * percentOff wins when it is positive, so 15 gives "15%". Otherwise a positive amountOff is
     * divided by 100 and rounded half-up to a whole number, so 500 gives "5" and 250 gives "3". If
     * neither is positive the result is an empty string, and discount is never consulted.
     */
    public String discountDesc()
    {
        if (this.percentOff > 0)
        {
            return String.format("%.0f%%", this.percentOff);
        }
        else if (this.amountOff > 0)
        {
            return String.format("%.0f", this.amountOff / 100);
        }

        return "";
    }

}
