/*
 * Holds the client-side state of an order being built: the primary product, its add-ons and
 * included items, the fees, taxes and promo code applied, and the totals. Callers set every value
 * through the constructor or the setters, and the class computes no totals itself. The only logic
 * is addTax, which keeps an incoming tax from being added when an equal entry is already in the
 * tax list.
 */
package com.evtenix.mobile.model.local;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderState
{
    private String orderId;
    private double total;
    private double subtotal;
    private double addtionalServicesTotal;
    private String packageName;
    private StripeProduct primary;
    private ArrayList<StripeProduct> addons;
    private ArrayList<StripeProduct> included;
    private ArrayList<StripeProductFee> fees;
    private ArrayList<StripeProductTax> taxes;
    private StripePromoCode promoCode;
    private String scheduleType;
    private HashMap<String, String> bookeoProductMap;

    public OrderState()
    {
        super();
    }

    /**
     * Stores each argument as given. The lists and the map are kept by reference, not copied, so
     * later changes made by the caller show up here.
     */
    public OrderState(String orderId, double total, double subtotal, double addtionalServicesTotal, String packageName,
                      StripeProduct primary, ArrayList<StripeProduct> addons, ArrayList<StripeProduct> included,
                      ArrayList<StripeProductFee> fees, ArrayList<StripeProductTax> taxes, StripePromoCode promoCode, String scheduleType,
                      HashMap<String, String> bookeoProductMap)
    {
        this.orderId = orderId;
        this.total = total;
        this.subtotal = subtotal;
        this.addtionalServicesTotal = addtionalServicesTotal;
        this.packageName = packageName;
        this.primary = primary;
        this.addons = addons;
        this.included = included;
        this.fees = fees;
        this.taxes = taxes;
        this.promoCode = promoCode;
        this.scheduleType = scheduleType;
        this.bookeoProductMap = bookeoProductMap;
    }

    public String getOrderId() { return this.orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }

    public double getTotal() { return this.total; }
    public void setTotal(double total) { this.total = total; }

    public double getSubtotal() { return this.subtotal; }
    public void setSubtotal(double subtotal) { this.subtotal = subtotal; }

    public double getAddtionalServicesTotal() { return this.addtionalServicesTotal; }
    public void setAddtionalServicesTotal(double addtionalServicesTotal) { this.addtionalServicesTotal = addtionalServicesTotal; }

    public String getPackageName() { return this.packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }

    public StripeProduct getPrimary() { return this.primary; }
    public void setPrimary(StripeProduct primary) { this.primary = primary; }

    /**
     * The list getters return the live lists, so a caller that modifies one changes this order
     * directly.
     */
    public ArrayList<StripeProduct> getAddons() { return this.addons; }
    public void setAddons(ArrayList<StripeProduct> addons) { this.addons = addons; }

    public ArrayList<StripeProduct> getIncluded() { return this.included; }
    public void setIncluded(ArrayList<StripeProduct> included) { this.included = included; }

    public ArrayList<StripeProductFee> getFees() { return this.fees; }
    public void setFees(ArrayList<StripeProductFee> fees) { this.fees = fees; }

    public ArrayList<StripeProductTax> getTaxes() { return this.taxes; }
    public void setTaxes(ArrayList<StripeProductTax> taxes) { this.taxes = taxes; }

    public StripePromoCode getPromoCode() { return this.promoCode; }
    public void setPromoCode(StripePromoCode promoCode) { this.promoCode = promoCode; }

    public String getScheduleType() { return this.scheduleType; }
    public void setScheduleType(String scheduleType) { this.scheduleType = scheduleType; }

    public HashMap<String, String> getBookeoProductMap() { return this.bookeoProductMap; }
    public void setBookeoProductMap(HashMap<String, String> bookeoProductMap) { this.bookeoProductMap = bookeoProductMap; }

    /**
     * Adds one tax and creates the list on first use. With clearTaxes true the list is emptied
     * first, so it ends up holding only this tax. With clearTaxes false the tax is appended unless
     * an entry already equals it. Example: if taxes holds [A], addTax(B, false) gives [A, B],
     * addTax(A, false) leaves [A], and addTax(B, true) gives [B].
     */
    public void addTax(StripeProductTax tax, boolean clearTaxes)
    {
        if (this.taxes == null) { this.taxes = new ArrayList<>(); }
        if (clearTaxes) { this.taxes.clear(); }

        // The duplicate check uses StripeProductTax's equals through ArrayList.contains. A null
        // tax is added once, and later null calls then match it.
        if (!this.taxes.contains(tax)) { this.taxes.add(tax); }
    }

}
