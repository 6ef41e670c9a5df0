/*
 * Describes one purchasable item with its identifiers, display text, price, quantity and packaging
 * details. Most fields are set through setters after the three-argument constructor. productId has
 * no setter, so it is fixed at construction. equals compares a handful of identifying fields, and
 * copy produces a duplicate with its own arrays.
 */
package com.evtenix.mobile.model.local;

import com.evtenix.core.util.Log;

import java.util.Arrays;

/**
 * StripeProduct holds information about a product that is purchased via Stripe.
 */

public class StripeProduct
{
    /**
     * Defaults to false and takes part in equals, so two otherwise matching products are unequal
     * if only one is marked pop-up-only.
     */
    private boolean popupShopOnly = false;

    private String productId;
    private String subProductId;
    private String name;
    private String description;
    private int price;
    private String currency;
    private int quantity; // quantity in an order item
    private String[] packages;
    private int taxableAmount;
    private String taxableProductId;
    private String scheduleType;
    private String oilType;
    private String[] includedAddons;
    private int _webProductId;
    private int _webProductLineId;

    /**
     * Sets only productId, name and price. quantity starts at 0 and the other fields stay null or
     * 0.
     */
    public StripeProduct(String productIdVal, String nameVal, int priceVal)
    {
        this.productId = productIdVal;
        this.name = nameVal;
        this.price = priceVal;
        this.quantity = 0;
    }

    public void setPrice(int price)
    {
        this.price = price;
    }

    public String getProductId() { return this.productId; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

    public String getDescription() { return this.description; }
    public void setDescription(String description) { this.description = description; }

    public String[] getPackages() { return this.packages; }
    public void setPackages(String[] packages) { this.packages = packages; }

    public boolean isPopupShopOnly() { return this.popupShopOnly; }
    public void setPopupShopOnly(boolean popupShopOnly) { this.popupShopOnly = popupShopOnly; }

    public int getTaxableAmount() { return this.taxableAmount; }
    public void setTaxableAmount(int taxableAmount) { this.taxableAmount = taxableAmount; }

    public String getTaxableProductId() { return this.taxableProductId; }
    public void setTaxableProductId(String taxableProductId) { this.taxableProductId = taxableProductId; }

    public String getScheduleType() { return this.scheduleType; }
    public void setScheduleType(String scheduleType) { this.scheduleType = scheduleType; }

    public String getOilType() { return this.oilType; }
    public void setOilType(String oilType) { this.oilType = oilType; }

    public int get_webProductId() { return this._webProductId; }
    public void set_webProductId(int _webProductId) { this._webProductId = _webProductId; }

    public int get_webProductLineId() { return this._webProductLineId; }
    public void set_webProductLineId(int _webProductLineId) { this._webProductLineId = _webProductLineId; }

    public String[] getIncludedAddons() { return this.includedAddons; }
    public void setIncludedAddons(String[] includedAddons) { this.includedAddons = includedAddons; }

    public String getSubProductId() { return this.subProductId; }
    public void setSubProductId(String subProductId) { this.subProductId = subProductId; }

    public int getPrice() { return this.price; }

    public String getCurrency() { return this.currency; }
    public void setCurrency(String currency) { this.currency = currency; }

    public int getQuantity() { return this.quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }

    /**
     * Two products are equal when productId and name match ignoring case and price, quantity and
     * popupShopOnly match exactly. Description, currency, packages and the other fields are
     * ignored. Because quantity counts, the same product at quantity 1 and at quantity 2 is not
     * equal. A null argument, an argument that is not a StripeProduct, or a null productId or name
     * on this object throws inside the try; the exception is logged and the result is false.
     */
    @Override
    public boolean equals(Object o)
    {
        try
        {
            StripeProduct other = (StripeProduct)o;
            if (this.getProductId().equalsIgnoreCase(other.getProductId()) &&
                    this.getPrice() == other.getPrice() &&
                    this.getQuantity() == other.getQuantity() &&
                    this.isPopupShopOnly() == other.isPopupShopOnly() &&
                    this.getName().equalsIgnoreCase(other.getName()))
            {
                return true;
            }
       }
       catch (Exception ex)
       {
           Log.w(ex);
       }

        return false;
    }

    /**
     * Builds a new instance field by field. The packages and includedAddons arrays are cloned with
     * Arrays.copyOf, so editing one product's arrays leaves the other's unchanged, and null arrays
     * stay null on the copy. The copy equals the original as long as productId and name are not
     * null.
     */
    public StripeProduct copy()
    {
        StripeProduct copy = new StripeProduct(this.productId, this.name, this.price);
        copy.setQuantity(this.quantity);
        copy.setSubProductId(this.subProductId);
        copy.setName(this.name);
        copy.setDescription(this.description);
        copy.setPrice(this.price);
        copy.setQuantity(this.quantity);
        if (this.packages != null)
        {
            String[] packages = Arrays.copyOf(this.packages, this.packages.length);
            copy.setPackages(packages);
        }
        copy.setPopupShopOnly(this.popupShopOnly);
        copy.setTaxableAmount(this.taxableAmount);
        copy.setTaxableProductId(this.taxableProductId);
        copy.setScheduleType(this.scheduleType);
        copy.setOilType(this.oilType);
        if (this.includedAddons != null)
        {
            String[] addons = Arrays.copyOf(this.includedAddons, this.includedAddons.length);
            copy.setIncludedAddons(addons);
        }
        copy.setCurrency(this.currency);
        copy.set_webProductId(this.get_webProductId());
        copy.set_webProductLineId(this.get_webProductLineId());

        return copy;
    }
}
