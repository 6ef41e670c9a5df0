package com.evtenix.mobile.model.local;

import android.util.Pair;

import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Triple;
import com.evtenix.mobile.model.database.Vehicle;

import java.util.ArrayList;

/**
 * State of one add-a-vehicle-by-VIN lookup. Every progress step is posted to observers of
 * "vehicle_vin_status_observer" with the step as the only parameter.
 */
public class VinLookup
{
    public enum VINLookupProgress
    {
        findingVIN,
        locatedVIN,
        findingSpecs,
        locatedSpecs,
        failedSpecs,
        findingHistory,
        locatedHistory,
        failedHistory,
        failed,
        completed,
    }

    private String vin;
    private VINLookupProgress progress;
    private Pair<ArrayList<Vehicle>, Object> results;
    private Vehicle vehicleToAdd;
    private Triple<Vehicle.VehicleMileageSource, Float, Long> mileageInfo;
    private Triple<Vehicle.VehicleMileageSource, Float, Long> mileagePerDayInfo;
    private Triple<Vehicle.VehicleMileageSource, Float, Long> oilChangeInfo;

    public String getVin() { return this.vin; }
    public void setVin(String vin) { this.vin = vin; }

    public VINLookupProgress getProgress() { return this.progress; }

    /**
     * failed is final: once set, later steps are neither stored nor posted.
     */
    public void setProgress(VINLookupProgress progress)
    {
        if (this.progress == VINLookupProgress.failed) { return; }
        this.progress = progress;
        ObservationCenter.getInstance().notifyObservers("vehicle_vin_status_observer", progress);
    }

    public Pair<ArrayList<Vehicle>, Object> getResults() { return this.results; }
    public void setResults(Pair<ArrayList<Vehicle>, Object> results) { this.results = results; }
    public Vehicle getVehicleToAdd() { return this.vehicleToAdd; }
    public void setVehicleToAdd(Vehicle vehicleToAdd) { this.vehicleToAdd = vehicleToAdd; }

    /**
     * (source, current mileage, time of the reading)
     */
    public void setMileageInfo(Triple<Vehicle.VehicleMileageSource, Float, Long> mileageInfo) { this.mileageInfo = mileageInfo; }
    /**
     * (source, miles per day, time of the estimate)
     */
    public void setMileagePerDayInfo(Triple<Vehicle.VehicleMileageSource, Float, Long> mileagePerDayInfo) { this.mileagePerDayInfo = mileagePerDayInfo; }
    /**
     * (source, mileage at the last oil change, its date)
     */
    public void setOilChangeInfo(Triple<Vehicle.VehicleMileageSource, Float, Long> oilChangeInfo) { this.oilChangeInfo = oilChangeInfo; }
}
