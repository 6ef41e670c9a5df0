/*
 * Plain holder for a pop-up shop search: the shops found, the one selected, and the centre point
 * and radius the search used. It has no logic of its own.
 */
package com.evtenix.mobile.model.local;

import java.util.ArrayList;

public class PopupShop
{
    /**
     * Null until setAvailableShops is called, and the list passed in is stored by reference.
     */
    private ArrayList<SlickEvent> availableShops;
    private SlickEvent selectedShop;
    private double searchRadius;
    private double searchLat;
    private double searchLon;

    public ArrayList<SlickEvent> getAvailableShops() { return this.availableShops; }
    public void setAvailableShops(ArrayList<SlickEvent> availableShops) { this.availableShops = availableShops; }
    public SlickEvent getSelectedShop() { return this.selectedShop; }
    public void setSelectedShop(SlickEvent selectedShop) { this.selectedShop = selectedShop; }
    public double getSearchRadius() { return this.searchRadius; }
    public void setSearchRadius(double searchRadius) { this.searchRadius = searchRadius; }
    public double getSearchLat() { return this.searchLat; }
    public void setSearchLat(double searchLat) { this.searchLat = searchLat; }
    public double getSearchLon() { return this.searchLon; }
    public void setSearchLon(double searchLon) { this.searchLon = searchLon; }
}
