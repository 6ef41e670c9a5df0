package com.evtenix.mobile.model.local;

import java.util.ArrayList;

/**
 * One entry of a vehicle's service history: when (ms), what was done, and the odometer then
 * (0 when unknown). Cached as JSON with Gson, so it holds plain fields only.
 */
public class VehicleHistoryServiceEvent
{
    private long date;
    private ArrayList<String> items;
    private float odometer;

    public VehicleHistoryServiceEvent(long date, ArrayList<String> items, float odometer)
    {
        this.date = date;
        this.items = items;
        this.odometer = odometer;
    }

    public long getDate() { return this.date; }
    public ArrayList<String> getItems() { return this.items; }
    public float getOdometer() { return this.odometer; }
}
