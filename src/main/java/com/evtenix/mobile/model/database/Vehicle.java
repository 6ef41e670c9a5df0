/*
 * Holds one vehicle's identity, mileage, oil-change, parts and tire data as a bean of plain
 * getters and setters. It also holds a service-history list that Firebase skips through @Exclude;
 * that list is cached instead as Gson JSON in UserDefaults, under a key built from the VIN.
 * setHistory writes that cache, updateSavedHistory reads it back into the field, and
 * removeCachedHistory deletes it, so the VIN must be set before any of them runs. setOilInfo
 * records the last oil change only where values differ, copyData overwrites this object from
 * another vehicle, and cutSheetAsString renders a plain-text summary.
 */
package com.evtenix.mobile.model.database;

import com.google.firebase.database.Exclude;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evtenix.core.db.UserDefaults;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;

import java.util.ArrayList;

/**
 * Class: Vehicle
 * Description:
 *   Contains vehicle-specific info.
 */
public class Vehicle
{
    // ---------- Enums ----------

    public enum VehicleMileageSource
    {
        /**
         * Constant order fixes each ordinal, so unused is 0, the same value the int source fields
         * hold until a setter runs; inserting or reordering constants shifts every later ordinal.
         */
        unused,
        carfax,
        user,
        technician,
        drive,
        estimate,
        other,
    }

    /**
     * As in the mileage enum, unused comes first and so has ordinal 0; adding constants anywhere
     * but the end shifts the ordinals of those after it.
     */
    public enum VehicleOilSpecSource
    {
        unused,
        motor,
        slick,
        user,
        other,
    }

    // ---------- Private Members ----------

    @Exclude
    private ArrayList<VehicleHistoryServiceEvent> history;     // maintenance records

    /**
     * Also forms the UserDefaults key "vehicle-history-<vin>" for the cached history; a null VIN
     * yields the literal key "vehicle-history-null".
     */
    private String vin;                     // vin
    private String year;                    // year
    private String make;                    // make
    private String model;                   // model
    private String trim;                    // trim
    private String style;                   // style
    /**
     * Set by the five-argument constructor or setOwner; nothing here checks its value.
     */
    private String owner;                   // user id
    private long addDate;                   // os time when vehicle added by user
    private String licensePlate;            // state and plate number
    private String image;                   // side image of vehicle URL
    private String imageFront;              // front image of vehicle URL
    private String friendlyName;            // friendly name for vehicle
    private float currentMileage;           // current mileage for the vehicle
    /**
     * Kept as a plain int rather than the enum type; the setters store any value without a range
     * check.
     */
    private int mileageSource;              // mileage source for the vehicle
    private long mileageUpdated;            // date last updated for mileage
    private float mileagePerDay;            // mileage per day driven by car
    private int mileagePerDaySource;        // mileage per day source
    private long mileagePerDayUpdated;      // date last updated for mileage per day
    private long oilChangeDate;             // date of last oil change
    private float oilChangeMileage;         // mileage of last oil change
    private int oilChangeSource;            // mileage source for oil change
    /**
     * Stored exactly as set; nothing in this class computes the due date, due mileage or due
     * source.
     */
    private long oilChangeDueDate;          // date that next oil change is due...calculated
    private float oilChangeDueMileage;      // mileage that next oil change is due...calculated
    private int oilChangeDueSource;         // mileage source for oil change due...calculated
    /**
     * Three interval pairs sit side by side (spec, user-entered and severe); the cut sheet prints
     * only the spec and severe pairs.
     */
    private long oilIntervalMonths;         // oil change interval (months) - from motor spec
    private float oilIntervalMiles;         // oil change interval (miles) - from motor spec
    private double oilVolumeQuarts;         // oil quantity (quarts) - from motor spec
    private String oilWeight;               // oil weight - for ex. 5W-30 - from motor spec
    private int oilSpecSource;              // data source for oil spec
    private long oilIntervalMonthsUser;     // oil change interval (months) - user entered
    private float oilIntervalMilesUser;     // oil change interval (miles) - user entered
    private long oilIntervalMonthsSevere;   // oil change severe interval (months) - from motor spec
    private float oilIntervalMilesSevere;   // oil change severe interval (miles) - from motor spec
    private String oilName;                 // name of the oil product - user entered
    private String oilNotes;                // notes on the oil change - user entered
    private String engineDesc;              // engine description
    private String motorBaseVehicleId;      // motor base vehicle ID
    private String motorSubModelId;         // motor sub model ID
    private String motorEngineId;           // motor engine ID
    private String motorStyleId;            // motor style ID
    private String tireSize;                // tire size
    private String tirePressureFront;       // tire pressure front
    private String tirePressureRear;        // tire pressure rear
    private String oilFilterOEM;            // oil filter OEM
    private String wiperRightOEM;           // right wiper
    private String wiperLeftOEM;            // left wiper
    private String oilLampResetDesc;        // reset desc for oil lamp
    private String oilPlugTorque;           // oil plug torque
    /**
     * Stays null until set and never appears in the cut sheet, though copyData carries it over.
     */
    private VehicleSchedule.ScheduleStatus scheduleStatus;  // schedule status
    /**
     * Separate from the VIN; the history cache key is built from the VIN, not from this ID.
     */
    private String id;                      // vehicle ID

    // ---------- Constructors ----------

    public Vehicle()
    {
    }

    /**
     * Constructor
     *
     * @param vin VIN
     */
    public Vehicle(String vin)
    {
        // Only the VIN is filled; numeric fields stay 0, and strings, the enum and history stay
        // null.
        this.vin = vin;
    }

    /**
     * Constructor
     *
     * @param vin VIN
     * @param owner UserID
     * @param year Year
     * @param make Make
     * @param model Model
     */
    public Vehicle(String vin, String owner, String year, String make, String model)
    {
        // Every other field keeps its default: 0 for numbers, null for strings, the enum and the
        // history list.
        this.vin = vin;
        this.owner = owner;
        this.year = year;
        this.make = make;
        this.model = model;
    }

    // ---------- Public Methods ----------

    @Exclude
    public ArrayList<VehicleHistoryServiceEvent> getHistory() { return history; }
    @Exclude
    public void setHistory(ArrayList<VehicleHistoryServiceEvent> value)
    {
        // The field is assigned before caching, so it holds the new list even when serialization
        // fails; the list is kept by reference, not copied.
        this.history = value;

        // cache the service events
        if (this.history != null)
        {
            // A null value clears the field but leaves any JSON cached earlier in place. The
            // TypeToken gives Gson the full generic list type, and the key uses whatever vin holds
            // at this moment.
            try
            {
                Gson gson = new Gson();
                String historyJson = gson.toJson(this.history, new TypeToken<ArrayList<VehicleHistoryServiceEvent>>(){}.getType());
                UserDefaults.put(String.format("vehicle-history-%s", vin), historyJson);
            }
            catch (Exception ex)
            {
                // Failures are only logged; the caller gets no signal, and the cache may still
                // hold older JSON.
                Log.w(ex);
            }
        }
    }
    /**
     * Replaces the in-memory list with the cached one for the current VIN without writing back. If
     * the stored string is null, Gson returns null and history becomes null; if lookup or parsing
     * throws, the old list is kept.
     */
    @Exclude
    public void updateSavedHistory()
    {
        try
        {
            // load the history
            Gson gson = new Gson();
            this.history = gson.fromJson(UserDefaults.getString(String.format("vehicle-history-%s", vin)), new TypeToken<ArrayList<VehicleHistoryServiceEvent>>(){}.getType());
        }
        catch (Exception ex)
        {
            Log.w(ex);
        }
    }
    /**
     * Deletes only the cached JSON for the current VIN; the in-memory history field is left
     * unchanged.
     */
    public void removeCachedHistory()
    {
        try
        {
            UserDefaults.remove(String.format("vehicle-history-%s", vin));
        }
        catch (Exception ex)
        {
            Log.w(ex);
        }
    }

    public String getVin()
    {
        return vin;
    }
    /**
     * Changing the VIN after caching moves the key, so later reads and removals look at a
     * different entry than the one written before.
     */
    public void setVin(String value)
    {
        this.vin = value;
    }

    public String getYear()
    {
        return year;
    }
    public void setYear(String value)
    {
        this.year = value;
    }

    public String getMake()
    {
        return make;
    }
    public void setMake(String value)
    {
        this.make = value;
    }

    public String getModel()
    {
        return model;
    }
    public void setModel(String value)
    {
        this.model = value;
    }

    public String getTrim()
    {
        return trim;
    }
    public void setTrim(String value)
    {
        this.trim = value;
    }

    public String getStyle()
    {
        return style;
    }
    public void setStyle(String value)
    {
        this.style = value;
    }

    /**
     * Holds the user id passed to the five-argument constructor or set here.
     */
    public String getOwner()
    {
        return owner;
    }
    public void setOwner(String value)
    {
        this.owner = value;
    }

    public long getAddDate()
    {
        return addDate;
    }
    public void setAddDate(long value)
    {
        this.addDate = value;
    }

    public String getLicensePlate()
    {
        return licensePlate;
    }
    public void setLicensePlate(String value)
    {
        this.licensePlate = value;
    }

    public String getImage()
    {
        return image;
    }
    public void setImage(String value)
    {
        this.image = value;
    }

    public String getImageFront()
    {
        return imageFront;
    }
    public void setImageFront(String value)
    {
        this.imageFront = value;
    }

    public String getFriendlyName()
    {
        return friendlyName;
    }
    public void setFriendlyName(String value)
    {
        this.friendlyName = value;
    }

    /**
     * Float mileage; the cut sheet prints it with two decimals, so 45210.5 shows as 45210.50.
     */
    public float getCurrentMileage()
    {
        return currentMileage;
    }
    public void setCurrentMileage(float value)
    {
        this.currentMileage = value;
    }

    public int getMileageSource()
    {
        return mileageSource;
    }
    public void setMileageSource(int value)
    {
        this.mileageSource = value;
    }

    public long getMileageUpdated()
    {
        return mileageUpdated;
    }
    public void setMileageUpdated(long value)
    {
        this.mileageUpdated = value;
    }

    public float getMileagePerDay()
    {
        return mileagePerDay;
    }
    public void setMileagePerDay(float value)
    {
        this.mileagePerDay = value;
    }

    public int getMileagePerDaySource()
    {
        return mileagePerDaySource;
    }
    public void setMileagePerDaySource(int value)
    {
        this.mileagePerDaySource = value;
    }

    public long getMileagePerDayUpdated()
    {
        return mileagePerDayUpdated;
    }
    public void setMileagePerDayUpdated(long value)
    {
        this.mileagePerDayUpdated = value;
    }

    /**
     * The oil-change date, mileage and source are also written together by setOilInfo, which
     * changes the source only when a value changes.
     */
    public long getOilChangeDate()
    {
        return oilChangeDate;
    }
    public void setOilChangeDate(long value)
    {
        this.oilChangeDate = value;
    }

    public float getOilChangeMileage()
    {
        return oilChangeMileage;
    }
    public void setOilChangeMileage(float value)
    {
        this.oilChangeMileage = value;
    }

    public int getOilChangeSource()
    {
        return oilChangeSource;
    }
    public void setOilChangeSource(int value)
    {
        this.oilChangeSource = value;
    }

    public long getOilChangeDueDate()
    {
        return oilChangeDueDate;
    }
    public void setOilChangeDueDate(long value)
    {
        this.oilChangeDueDate = value;
    }

    public float getOilChangeDueMileage()
    {
        return oilChangeDueMileage;
    }
    public void setOilChangeDueMileage(float value)
    {
        this.oilChangeDueMileage = value;
    }

    public int getOilChangeDueSource()
    {
        return oilChangeDueSource;
    }
    public void setOilChangeDueSource(int value)
    {
        this.oilChangeDueSource = value;
    }

    public long getOilIntervalMonths()
    {
        return oilIntervalMonths;
    }
    public void setOilIntervalMonths(long value)
    {
        this.oilIntervalMonths = value;
    }

    public float getOilIntervalMiles()
    {
        return oilIntervalMiles;
    }
    public void setOilIntervalMiles(float value)
    {
        this.oilIntervalMiles = value;
    }

    /**
     * A double, unlike the float mileage fields; the cut sheet prints it with two decimals.
     */
    public double getOilVolumeQuarts()
    {
        return oilVolumeQuarts;
    }
    public void setOilVolumeQuarts(double value)
    {
        this.oilVolumeQuarts = value;
    }

    public String getOilWeight()
    {
        return oilWeight;
    }
    public void setOilWeight(String value)
    {
        this.oilWeight = value;
    }

    public int getOilSpecSource()
    {
        return oilSpecSource;
    }
    public void setOilSpecSource(int value)
    {
        this.oilSpecSource = value;
    }

    public long getOilIntervalMonthsUser()
    {
        return oilIntervalMonthsUser;
    }
    public void setOilIntervalMonthsUser(long value)
    {
        this.oilIntervalMonthsUser = value;
    }

    public float getOilIntervalMilesUser()
    {
        return oilIntervalMilesUser;
    }
    public void setOilIntervalMilesUser(float value)
    {
        this.oilIntervalMilesUser = value;
    }

    public String getOilName()
    {
        return oilName;
    }

    public void setOilName(String oilName)
    {
        this.oilName = oilName;
    }

    public String getOilNotes()
    {
        return oilNotes;
    }

    public void setOilNotes(String oilNotes)
    {
        this.oilNotes = oilNotes;
    }

    public long getOilIntervalMonthsSevere()
    {
        return oilIntervalMonthsSevere;
    }

    public void setOilIntervalMonthsSevere(long value)
    {
        this.oilIntervalMonthsSevere = value;
    }

    public float getOilIntervalMilesSevere()
    {
        return oilIntervalMilesSevere;
    }

    public void setOilIntervalMilesSevere(float value)
    {
        this.oilIntervalMilesSevere = value;
    }

    public String getEngineDesc()
    {
        return engineDesc;
    }
    public void setEngineDesc(String value)
    {
        this.engineDesc = value;
    }

    public String getMotorBaseVehicleId()
    {
        return motorBaseVehicleId;
    }
    public void setMotorBaseVehicleId(String value)
    {
        this.motorBaseVehicleId = value;
    }

    public String getMotorSubModelId()
    {
        return motorSubModelId;
    }
    public void setMotorSubModelId(String value)
    {
        this.motorSubModelId = value;
    }

    public String getMotorEngineId()
    {
        return motorEngineId;
    }
    public void setMotorEngineId(String value)
    {
        this.motorEngineId = value;
    }

    public String getMotorStyleId()
    {
        return motorStyleId;
    }
    public void setMotorStyleId(String value)
    {
        this.motorStyleId = value;
    }

    public String getTireSize()
    {
        return tireSize;
    }
    public void setTireSize(String value)
    {
        this.tireSize = value;
    }

    public String getTirePressureFront()
    {
        return tirePressureFront;
    }
    public void setTirePressureFront(String value)
    {
        this.tirePressureFront = value;
    }

    public String getTirePressureRear()
    {
        return tirePressureRear;
    }
    public void setTirePressureRear(String value)
    {
        this.tirePressureRear = value;
    }

    public String getOilFilterOEM()
    {
        return oilFilterOEM;
    }
    public void setOilFilterOEM(String value)
    {
        this.oilFilterOEM = value;
    }

    public String getWiperRightOEM()
    {
        return wiperRightOEM;
    }
    public void setWiperRightOEM(String value)
    {
        this.wiperRightOEM = value;
    }

    public String getWiperLeftOEM()
    {
        return wiperLeftOEM;
    }
    public void setWiperLeftOEM(String value)
    {
        this.wiperLeftOEM = value;
    }

    public String getOilLampResetDesc()
    {
        return oilLampResetDesc;
    }
    public void setOilLampResetDesc(String value)
    {
        this.oilLampResetDesc = value;
    }

    public String getOilPlugTorque()
    {
        return oilPlugTorque;
    }
    public void setOilPlugTorque(String value)
    {
        this.oilPlugTorque = value;
    }

    public VehicleSchedule.ScheduleStatus getScheduleStatus()
    {
        return scheduleStatus;
    }
    public void setScheduleStatus(VehicleSchedule.ScheduleStatus value)
    {
        this.scheduleStatus = value;
    }

    public String getId()
    {
        return id;
    }
    /**
     * Copied by copyData along with everything else, so a copied vehicle carries the source's ID.
     */
    public void setId(String value)
    {
        this.id = value;
    }

    /**
     * Set oil update data.  Sets data if different than current
     *
     * @param mileage Mileage
     * @param source Source of mileage data
     * @param date Date that oil changed
     */
    public void setOilInfo(float mileage, int source, long date)
    {
        // Each value is compared on its own, with exact float and long equality, and the source is
        // overwritten when either differs. Example: stored mileage 30000 with date D, a call
        // (30000, 2, E) leaves the mileage alone and sets the date to E and the source to 2. A
        // call whose mileage and date both match leaves the old source, even when the given source
        // differs.
        if (oilChangeMileage != mileage)
        {
            oilChangeMileage = mileage;
            oilChangeSource = source;
        }
        if (oilChangeDate != date)
        {
            oilChangeDate = date;
            oilChangeSource = source;
        }
    }

    /**
     * Copy all of the vehicle data from another vehicle object
     *
     * @param source Source of data for copy
     */
    public void copyData(Vehicle source)
    {
        // Copies field by field through the setters, VIN first; a null source throws
        // NullPointerException on this line before anything is changed. A field added to the class
        // is not copied unless it is added here too.
        setVin(source.getVin());
        setYear(source.getYear());
        setMake(source.getMake());
        setModel(source.getModel());
        setTrim(source.getTrim());
        setStyle(source.getStyle());
        setOwner(source.getOwner());
        setAddDate(source.getAddDate());
        setLicensePlate(source.getLicensePlate());
        setImage(source.getImage());
        setImageFront(source.getImageFront());
        setFriendlyName(source.getFriendlyName());
        setCurrentMileage(source.getCurrentMileage());
        setMileageSource(source.getMileageSource());
        setMileageUpdated(source.getMileageUpdated());
        setMileagePerDay(source.getMileagePerDay());
        setMileagePerDaySource(source.getMileagePerDaySource());
        setMileagePerDayUpdated(source.getMileagePerDayUpdated());
        setOilChangeDate(source.getOilChangeDate());
        setOilChangeMileage(source.getOilChangeMileage());
        setOilChangeSource(source.getOilChangeSource());
        setOilChangeDueDate(source.getOilChangeDueDate());
        setOilChangeDueMileage(source.getOilChangeDueMileage());
        setOilChangeDueSource(source.getOilChangeDueSource());
        setOilIntervalMonths(source.getOilIntervalMonths());
        setOilIntervalMiles(source.getOilIntervalMiles());
        setOilVolumeQuarts(source.getOilVolumeQuarts());
        setOilWeight(source.getOilWeight());
        setOilSpecSource(source.getOilSpecSource());
        setOilIntervalMonthsUser(source.getOilIntervalMonthsUser());
        setOilIntervalMilesUser(source.getOilIntervalMilesUser());
        setOilName(source.getOilName());
        setOilNotes(source.getOilNotes());
        setOilIntervalMonthsSevere(source.getOilIntervalMonthsSevere());
        setOilIntervalMilesSevere(source.getOilIntervalMilesSevere());
        setEngineDesc(source.getEngineDesc());
        setMotorBaseVehicleId(source.getMotorBaseVehicleId());
        setMotorSubModelId(source.getMotorSubModelId());
        setMotorEngineId(source.getMotorEngineId());
        setMotorStyleId(source.getMotorStyleId());
        setTireSize(source.getTireSize());
        setTirePressureFront(source.getTirePressureFront());
        setTirePressureRear(source.getTirePressureRear());
        setOilFilterOEM(source.getOilFilterOEM());
        setWiperRightOEM(source.getWiperRightOEM());
        setWiperLeftOEM(source.getWiperLeftOEM());
        setOilLampResetDesc(source.getOilLampResetDesc());
        setOilPlugTorque(source.getOilPlugTorque());
        setScheduleStatus(source.getScheduleStatus());
        setId(source.getId());

        // History is copied last, so setHistory caches it under the VIN copied above. When
        // Util.isEmpty reports the source list as empty, this object keeps its own history and
        // cache. Otherwise both vehicles share the same list object.
        if (!Util.isEmpty(source.getHistory()))
            setHistory(source.getHistory());
    }

    /**
     * Generate an "as string" version of the cut sheet
     *
     * @return cut sheet text, or null on error
     */
    public String cutSheetAsString()
    {
        try
        {
            // Sections follow in a fixed order (vehicle, oil, wiper, then tire information), with
            // a blank line before each new heading.
            StringBuilder csb = new StringBuilder();
            csb.append("# Vehicle Information #");
            // Year, make and model share one line; each goes through Util.validateNullString with
            // "No Data" as the fallback.
            csb.append(String.format("\n%s %s %s", Util.validateNullString(year, "No Data"),
                    Util.validateNullString(make, "No Data"),
                    Util.validateNullString(model, "No Data")));
            csb.append(String.format("\nTrim: %s", Util.validateNullString(trim, "No Data")));
            csb.append(String.format("\nStyle: %s", Util.validateNullString(style, "No Data")));
            // Numbers use %.2f with the default locale, so the decimal separator follows the
            // device settings.
            csb.append(String.format("\nMileage: %.2f", currentMileage));
            csb.append(String.format("\nVIN: %s", Util.validateNullString(vin, "No Data")));
            csb.append(String.format("\nLicense Plate: %s", Util.validateNullString(licensePlate, "No Data")));
            csb.append(String.format("\n\n# Oil Information #"));
            csb.append(String.format("\nOil Weight: %s", Util.validateNullString(oilWeight, "No Data")));
            csb.append(String.format("\nOil Volume: %.2f", oilVolumeQuarts));
            // The intervals print even when they are 0, for example as "0 months or 0.00 miles".
            csb.append(String.format("\nUnder NORMAL conditions change every:%d months or %.2f miles", oilIntervalMonths, oilIntervalMiles));
            // The fallback line is chosen only when both severe values are exactly 0; months 6
            // with miles 0 still prints the severe intervals as "6 months or 0.00 miles".
            if ((oilIntervalMilesSevere == 0) && (oilIntervalMonthsSevere == 0))
                csb.append(String.format("\nSEVERE conditions not provided by manufacturer"));
            else
                csb.append(String.format("\nUnder SEVERE conditions change every:%d months or %.2f miles", oilIntervalMonthsSevere, oilIntervalMilesSevere));
            // From here on, fields are not passed through validateNullString, so a null value
            // prints as the text "null".
            csb.append(String.format("\n\nOil Indicator Reset: %s", oilLampResetDesc));
            csb.append(String.format("\nOil Plug Torque: %s", oilPlugTorque));
            csb.append(String.format("\nOil Filter OEM#: %s", oilFilterOEM));
            csb.append(String.format("\n\n# Wiper Information #"));
            csb.append(String.format("\nLeft Wiper: %s", wiperLeftOEM));
            csb.append(String.format("\nRight Wiper: %s", wiperRightOEM));
            csb.append(String.format("\n\n# Tire Information #"));
            csb.append(String.format("\nTire Size: %s", tireSize));
            csb.append(String.format("\nFront Tire Pressure: %s", tirePressureFront));
            csb.append(String.format("\nRear Tire Pressure: %s", tirePressureRear));
            // The text ends on the rear tire pressure line, with no trailing newline.
            return csb.toString();
        }
        catch (Exception ex)
        {
            // Any exception from formatting or from Util is logged and turned into a null result,
            // so callers must handle null.
            Log.w(ex);
            return null;
        }
    }
}
