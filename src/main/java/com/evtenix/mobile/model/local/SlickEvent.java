package com.evtenix.mobile.model.local;

/**
 * A popup shop event as the events web API sends it (read with Gson). Dates are local times in
 * the form yyyy-MM-dd'T'HH:mm:ss. A locationId of 0 means no location.
 */
public class SlickEvent
{
    private String title;
    private String locationName;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String startDate;
    private String endDate;
    private int locationId;
    private int packageLevel;

    public String getTitle() { return this.title; }
    public String getLocationName() { return this.locationName; }
    public String getAddress() { return this.address; }
    public String getCity() { return this.city; }
    public String getState() { return this.state; }
    public String getZip() { return this.zip; }
    public String getStartDate() { return this.startDate; }
    public String getEndDate() { return this.endDate; }
    public int getLocationId() { return this.locationId; }
    public int getPackageLevel() { return this.packageLevel; }
}
