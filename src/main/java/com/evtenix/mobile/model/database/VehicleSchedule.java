/*
 * Models one vehicle service appointment as a Firebase database record. The fields without
 * annotations are read and written by the Firebase mapper through their getters and setters, while
 * the @Exclude-marked ones exist only inside the app. getSnapshotStatusMap packages the status and
 * dateStatus pair on its own. cutSheetAsString turns the location fields, plus a map link from
 * BackendHandler, into a short text block. Both helpers log exceptions and swallow them instead of
 * throwing.
 */
package com.evtenix.mobile.model.database;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;

import java.util.HashMap;
import java.util.Map;

public class VehicleSchedule
{
    /**
     * Constants are declared in a fixed order, so inserting or moving one changes the ordinal()
     * and compareTo result of every constant after it. This class stores status as an int and does
     * no conversion to or from these constants itself.
     */
    public enum ScheduleStatus 
    {
		unused, 
        none,
        locationSelected,
		dateTimeSelected,
		serviceSelected,
		inProcess,
        confirmed,
        canceled,
        completed,
		reviewed;
    }

    private String vin;
    private String owner;
    private String techId;
    private String techName;
    private long dateScheduled;
    private double lat;
    private double lon;
    private String address;
    private String city;
    private String state;
    private String zip;
    /**
     * Kept as a raw int, and its value is what getSnapshotStatusMap publishes under the "status"
     * key.
     */
    private int status;
    private long dateStatus;
    private String bookingId;
    private String eventId;
    private String stripeTx;
    private String productId;
    private @PropertyName("package") String packageName;
    private String holdId;
    private long startTime;
    private long endTime;
    private @Exclude String addressImage;
    private @Exclude String scheduleId;
    private @Exclude String techImage;
    private @Exclude boolean addedToCalendar;
    private @Exclude boolean serviceAvailable;

    public String getVin() { return this.vin; }
    public String getOwner() { return this.owner; }
    public String getTechId() { return this.techId; }
    public String getTechName() { return this.techName; }
    public long getDateScheduled() { return this.dateScheduled; }
    public double getLat() { return this.lat; }
    public double getLon() { return this.lon; }
    public String getAddress() { return this.address; }
    public String getCity() { return this.city; }
    public String getState() { return this.state; }
    public String getZip() { return this.zip; }
    public int getStatus() { return this.status; }
    public long getDateStatus() { return this.dateStatus; }
    public String getBookingId() { return this.bookingId; }
    public String getEventId() { return this.eventId; }
    public String getStripeTx() { return this.stripeTx; }
    public String getProductId() { return this.productId; }
	public @PropertyName("package") String getPackageName() { return this.packageName; }
    public String getHoldId() { return this.holdId; }
    public long getStartTime() { return this.startTime; }
    public long getEndTime() { return this.endTime; }
    public @Exclude String getAddressImage() { return this.addressImage; }
    public @Exclude String getTechImage() { return this.techImage; }
    public @Exclude String getScheduleId() { return this.scheduleId; }
    public @Exclude boolean getAddedToCalendar() { return this.addedToCalendar; }
    public @Exclude boolean getServiceAvailable() { return this.serviceAvailable; }


    public void setVin(String vin) { this.vin = vin; }
    public void setOwner(String owner) { this.owner = owner; }
    public void setTechId(String techId) { this.techId = techId; }
    public void setTechName(String techName) { this.techName = techName; }
    public void setDateScheduled(long dateScheduled) { this.dateScheduled = dateScheduled; }
    public void setLat(double lat) { this.lat = lat; }
    public void setLon(double lon) { this.lon = lon; }
    public void setAddress(String address) { this.address = address; }
    public void setCity(String city) { this.city = city; }
    public void setState(String state) { this.state = state; }
    public void setZip(String zip) { this.zip = zip; }
    public void setStatus(int status) { this.status = status; }
    public void setDateStatus(long dateStatus) { this.dateStatus = dateStatus; }
    public void setBookingId(String bookingId) { this.bookingId = bookingId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public void setStripeTx(String stripeTx) { this.stripeTx = stripeTx; }
    public void setProductId(String productId) { this.productId = productId; }
	public @PropertyName("package") void setPackageName(String packageName) { this.packageName = packageName; }
    public void setHoldId(String holdId) { this.holdId = holdId; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public @Exclude void setAddressImage(String addressImage) { this.addressImage = addressImage; }
    public @Exclude void setTechImage(String techImage) { this.techImage = techImage; }
    public @Exclude void setScheduleId(String scheduleId) { this.scheduleId = scheduleId; }
    public @Exclude void setAddedToCalendar(boolean addedToCalendar) { this.addedToCalendar = addedToCalendar; }
    public @Exclude void setServiceAvailable(boolean serviceAvailable) { this.serviceAvailable = serviceAvailable; }


    /**
     * Public no-argument constructor that the Firebase mapper needs in order to create instances
     * when reading records.
     */
    public VehicleSchedule()
    {
        super();
    }

    /**
     * Copies each argument straight into its field. startTime and endTime are not parameters, so
     * they stay 0 until their setters are called.
     */
    public VehicleSchedule(String vin, String owner, String techId, String techName, long dateScheduled, double lat, double lon, String address, String city, String state, String zip, int status, long dateStatus, String bookingId, String eventId, String stripeTx, String productId, String packageName, String holdId, String addressImage, String techImage, String scheduleId,  boolean addedToCalendar, boolean serviceAvailable)
    {
        this.vin = vin;
        this.owner = owner;
        this.techId = techId;
        this.techName = techName;
        this.dateScheduled = dateScheduled;
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.status = status;
        this.dateStatus = dateStatus;
        this.bookingId = bookingId;
        this.eventId = eventId;
        this.stripeTx = stripeTx;
        this.productId = productId;
        this.packageName = packageName;
        this.holdId = holdId;

        this.addressImage = addressImage; // local property
        this.techImage = techImage; // local property
        this.scheduleId = scheduleId; // local property
        this.addedToCalendar = addedToCalendar; // local property
        this.serviceAvailable = serviceAvailable; // local property
    }

    /**
     * Creates a stub that carries only scheduleId. Every other field keeps its Java default of
     * null, 0 or false.
     */
    public VehicleSchedule(String scheduleId)
    {
        this.scheduleId = scheduleId;
    }


    /**
     * Builds a map holding only status and dateStatus, boxed to Integer and Long, under the same
     * keys the bean getters produce. If an exception occurs it is logged and whatever was already
     * put is returned, so the result is never null.
     */
    public Map<String, Object> getSnapshotStatusMap()
    {
        Map<String, Object> map = new HashMap<>();

        try
        {
            map.put("status", this.status);
            map.put("dateStatus", this.dateStatus);
        }
        catch (Exception ex)
        {
            Log.w(ex);
        }

        return map;
    }

    /**
     * Returns a text block built in this order: the header "# Address #"; the map URL on its own
     * line, only if BackendHandler.createMapUrl(lat, lon) returned something non-empty according
     * to Util.isEmpty; a blank line; the street address; and a last line of city, state and zip
     * separated by single spaces. Each text field passes through Util.validateNullString with "No
     * Data" as the fallback. Any exception, including one from BackendHandler.getInstance(), is
     * logged and null is returned, so callers must check for null.
     */
    public String cutSheetAsString()
    {
        try
        {
            StringBuilder sb = new StringBuilder();

            sb.append("# Address #");
            String mapUrl = BackendHandler.getInstance().createMapUrl(this.lat, this.lon);
            if (!Util.isEmpty(mapUrl)) { sb.append(String.format("\n%s", mapUrl)); }

            // The leading "\n\n" leaves one empty line between the header or map link and the
            // address.
            sb.append(String.format("\n\n%s", Util.validateNullString(this.address, "No Data")));
            sb.append(String.format("\n%s %s %s", Util.validateNullString(this.city, "No Data"), Util.validateNullString(this.state, "No Data"), Util.validateNullString(this.zip, "No Data")));

            return sb.toString();
        }
        catch (Exception ex)
        {
            Log.w(ex);
            return null;
        }
    }

}
