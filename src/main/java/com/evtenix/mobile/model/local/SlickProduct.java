/*
 * Groups a primary product with its add-ons, its included items and a String-keyed map of levels,
 * all held as StripeProduct values that callers set.
 */
package com.evtenix.mobile.model.local;

import java.util.ArrayList;
import java.util.HashMap;

public class SlickProduct
{
    /**
     * All four fields start null. The getters return the stored collections themselves, not
     * copies.
     */
    private StripeProduct primary;
    private ArrayList<StripeProduct> addons;
    private HashMap<String, StripeProduct> levels;
    private ArrayList<StripeProduct> included;

    public StripeProduct getPrimary() { return this.primary; }
    public void setPrimary(StripeProduct primary) { this.primary = primary; }
    public ArrayList<StripeProduct> getAddons() { return this.addons; }
    public void setAddons(ArrayList<StripeProduct> addons) { this.addons = addons; }
    public HashMap<String, StripeProduct> getLevels() { return this.levels; }
    public void setLevels(HashMap<String, StripeProduct> levels) { this.levels = levels; }
    public ArrayList<StripeProduct> getIncluded() { return this.included; }
    public void setIncluded(ArrayList<StripeProduct> included) { this.included = included; }
}
