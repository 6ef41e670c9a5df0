/*
 * Derives maintenance figures for a Vehicle from its stored mileage, dates and service history:
 * remaining oil life, a weighted miles-per-day rate and an extrapolated odometer reading.
 * getOilLifeSummary reads the vehicle alone. getEstimatedMilesDriven may call
 * getEstimatedMilesPerDay on the service history. updateMileageIfNecessary writes both estimates
 * back into the vehicle and saves it through the backend's Firebase handler. Each of the four
 * MileageHandler methods catches its own exceptions, logs them and falls back to null or a default
 * value rather than throwing.
 */
package com.evtenix.mobile.backend;

import android.util.Pair;

import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * This class handles estimation of mileage and mileage per day
 * and uses it to calculate info like the end of current life
 * for vehicle engine oil.
 */

@SuppressWarnings("unused")
public class MileageHandler {

    /**
     * Result holder for getOilLifeSummary. It is a non-static inner class, so it can only be
     * created through a MileageHandler instance. lifeInMiles and lifeInDays hold Integer.MIN_VALUE
     * when that measure could not be computed, and they can be negative once the oil is overdue.
     */
    public class OilLifeSummary {
        public int lifeInMiles;
        public int lifeInDays;
        public float lifeAsPct;
        /**
         * Epoch milliseconds. It is 0 when no branch set a date, and the current time when only
         * miles are known.
         */
        public long lifeEndDate;

        public OilLifeSummary(int milesLeft, int daysLeft, float lifeLeftPct, long endDate) {
            lifeInMiles = milesLeft;
            lifeInDays = daysLeft;
            lifeAsPct = lifeLeftPct;
            lifeEndDate = endDate;
        }
    }

    /**
     * Handle oil life calculations, both for date-based
     * and mileage-based oil changes
     *
     * Some assumptions...
     *  date-based life remaining:  (lifeInMonths - timeSinceOilChange) / lifeInMonths (<0 goes to zero)
     *  mileage-based life remaining:  (lifeInMiles - (currentMileage - oilChangeMileage)) / lifeInMiles (<0 goes to zero)
     *
     * @param vehicle to pull oil info from
     * @return populated OilLifeSummary
     */

    public OilLifeSummary getOilLifeSummary(Vehicle vehicle) {
        try {
            float currentMileage;
            float oilChangeDueMileage;
            // Integer.MIN_VALUE marks a measure as not computed; the checks after the two branches
            // rely on it to tell which measures are in use.
            int milesLeft = Integer.MIN_VALUE;
            long oilChangeDueDate;
            int daysLeft = Integer.MIN_VALUE;
            float milesLeftAsPct = 0f;
            float daysLeftAsPct = 0f;
            float oilIntervalMiles;
            long oilIntervalMonths;
            float lifeLeftPct = 0f;
            long endDate = 0L;

            currentMileage = vehicle.getCurrentMileage();
            oilChangeDueMileage = vehicle.getOilChangeDueMileage();
            oilChangeDueDate = vehicle.getOilChangeDueDate();
            oilIntervalMiles = vehicle.getOilIntervalMiles();
            oilIntervalMonths = vehicle.getOilIntervalMonths();

            // Preferred path: the vehicle carries an explicit due mileage and due date, and
            // remaining life is counted toward those targets. Both milesLeft and daysLeft are set
            // here, so the result takes the smaller of the two fractions.
            if (currentMileage >= 0 && oilChangeDueMileage > 0 && oilChangeDueDate > 0) {
                milesLeft = (int)(oilChangeDueMileage - currentMileage);
                daysLeft = (int)Util.daysUntil(System.currentTimeMillis(), oilChangeDueDate);

                // The mileage fraction is not capped at 1. With a 5000-mile interval and 6000
                // miles left to the due mark, it is 1.2.
                if (oilIntervalMiles > 0 && milesLeft > 0)
                    milesLeftAsPct = milesLeft / oilIntervalMiles;

                if (oilIntervalMonths > 0) {
                    // Months count as 30 days each, so a 6-month interval is 180 days. 90 days
                    // left gives 0.5, and 200 days left is capped to 1.
                    long dateLifeInDays = oilIntervalMonths * 30;
                    if (daysLeft > 0)
                        daysLeftAsPct = Math.min(1f, (float) daysLeft / dateLifeInDays);
                    // The due date becomes the end date only when a month interval exists;
                    // otherwise endDate stays 0.
                    endDate = oilChangeDueDate;
                }
            } else {
                // Fallback path: remaining life is counted from the last oil change instead of
                // from explicit due values.
                float oilChangeMileage = vehicle.getOilChangeMileage();

                if (currentMileage >= 0 && oilChangeMileage > 0 && oilIntervalMiles > 0) {
                    // Each float is truncated to int before subtracting. With a 5000-mile
                    // interval, 30000 at the change and 32000 now, 3000 miles are left, which is a
                    // fraction of 0.6.
                    milesLeft = (int)oilIntervalMiles - ((int)currentMileage - (int)oilChangeMileage);
                    if (milesLeft <= 0)
                        milesLeftAsPct = 0f;
                    else
                        milesLeftAsPct = milesLeft / oilIntervalMiles;
                }

                long oilChangeDate = vehicle.getOilChangeDate();

                if (oilChangeDate > 0 && oilIntervalMonths > 0) {
                    float daysSinceOilChange = Util.daysAgo(oilChangeDate);
                    // A 6-month interval gives 180 days. If 45 days have passed since the change,
                    // 135 days are left, which is a fraction of 0.75.
                    float dateLifeInDays = oilIntervalMonths * 30;
                    daysLeft = (int)(dateLifeInDays - daysSinceOilChange);

                    if (daysLeft > 0)
                        daysLeftAsPct = Math.min(1f, daysLeft / dateLifeInDays);


                    // The end date adds whole calendar months to the change date, so it can differ
                    // by a few days from the 30-day count used for daysLeft.
                    Calendar c = Calendar.getInstance();
                    c.setTime(new Date(oilChangeDate));
                    c.add(Calendar.MONTH, (int)oilIntervalMonths);
                    endDate = c.getTime().getTime();
                }
            }

            // When a measure was not computed, its fraction stays 0 and would win this minimum;
            // the next two checks replace it. With neither measure computed, the result is 0.
            lifeLeftPct = Math.min(milesLeftAsPct, daysLeftAsPct);

            boolean usingDays = (daysLeft > Integer.MIN_VALUE);
            boolean usingMiles = (milesLeft > Integer.MIN_VALUE);

            if (usingDays && !usingMiles)
                lifeLeftPct = daysLeftAsPct;

            // With only a mileage measure there is no date to report, so the end date is set to
            // now.
            if (usingMiles && !usingDays) {
                endDate = System.currentTimeMillis();
                lifeLeftPct = milesLeftAsPct;
            }

            return new OilLifeSummary(milesLeft, daysLeft, lifeLeftPct, endDate);
        } catch (Exception e) {
            // Any exception, such as a null vehicle, is logged and null is returned.
            Log.w(e);
        }

        return null;
    }

    /**
     * Estimate current mileage per day from the odometer readings
     * of consecutive service history entries.
     *
     * Average the value using Fibonacci sequence with more recent entries
     * carrying most of the weight
     */

    public float getEstimatedMilesPerDay(ArrayList<VehicleHistoryServiceEvent> history) {
        int i;
        int len;
        long thisEntryDate;
        long lastEntryDate;
        float thisEntryMileage;
        float lastEntryMileage;
        long elapsed;
        float totalMileage = 0f;
        int sumOfWeights = 0;
        // Default rate returned when the history yields no positive weighted total.
        int weightedValue = 35;
        ArrayList<VehicleHistoryServiceEvent> mileageEntries = new ArrayList<>();

        try {
            if (history != null) {
                // Only entries with a positive odometer take part. The others are dropped before
                // pairing, so a reading next to a dropped entry is paired with the next reading
                // that has an odometer value.
                for (VehicleHistoryServiceEvent event : history) {
                    if (event.getOdometer() > 0)
                        mileageEntries.add(event);
                }
            }

            len = mileageEntries.size();

            // Entry i is paired with entry i + 1, which is treated as the earlier reading. The
            // loop stops at the last entry, so n readings give at most n - 1 rates.
            for (i = 0; i < len; i++) {
                VehicleHistoryServiceEvent thisEntry = mileageEntries.get(i);

                if (i + 1 < len) {
                    VehicleHistoryServiceEvent lastEntry = mileageEntries.get(i + 1);

                    thisEntryMileage = thisEntry.getOdometer();
                    lastEntryMileage = lastEntry.getOdometer();

                    thisEntryDate = thisEntry.getDate();
                    lastEntryDate = lastEntry.getDate();

                    if (thisEntryDate > 0 && lastEntryDate > 0) {
                        elapsed = Util.daysUntil(lastEntryDate, thisEntryDate);

                        // Pairs with a zero day count are skipped, which avoids a division by zero
                        // when two readings fall on the same day.
                        if (elapsed != 0) {
                            // The weight depends on the index: with 4 readings, the pairs at index
                            // 0, 1 and 2 use Util.fibonacci(4), (3) and (2).
                            int weight = Util.fibonacci(len - i);

                            // The pair's per-day rate times its weight. For example, 1200 miles
                            // over 30 days is 40 a day.
                            totalMileage += (thisEntryMileage - lastEntryMileage) / elapsed * weight;
                            sumOfWeights += weight;
                        }
                    }
                } else break;
            }

            // A zero or negative total, including the case where no pair qualified, leaves the
            // default of 35. A positive total means at least one weight was added, so the division
            // is defined. Example: rates 40 and 30 with weights 3 and 2 give (120 + 60) / 5 = 36.
            if (totalMileage > 0)
                weightedValue = Math.round(totalMileage / sumOfWeights);
        } catch (Exception e) {
            // Rounding is the last step, so an exception anywhere earlier returns the default of
            // 35.
            Log.w(e);
        }

        return weightedValue;
    }

    /**
     * How many days ago was a car's current mileage updated (presumed accurate) and what
     * is the estimated mileage today? Calculate the current estimated mileage using
     * the vehicle's miles per day, or the estimate from its service history
     *
     * @param vehicle - specific vehicle to query
     * @return pair of daily mileage and total mileage estimate
     */
    public Pair<Float, Float> getEstimatedMilesDriven(Vehicle vehicle) {
        try {
            // A day count of zero or less since the last mileage update returns null, so
            // extrapolation only happens once at least a day has passed.
            long daysAgo = Util.daysAgo(vehicle.getMileageUpdated());

            if (daysAgo > 0) {
                float currentMileage = vehicle.getCurrentMileage();

                if (currentMileage <= 0)
                    return null;

                // Rate order: the vehicle's own rate, then the default constant when that is not
                // positive. If the rate's source is estimate, the service-history rate replaces
                // both. That rate is 0 only when a small positive total rounds down, and then it
                // also falls back to the default.
                float mileagePerDay = vehicle.getMileagePerDay();

                if (mileagePerDay <= 0)
                    mileagePerDay = Constant.DEFAULT_MILES_PER_DAY;

                if (vehicle.getMileagePerDaySource() == Vehicle.VehicleMileageSource.estimate.ordinal()) {
                    mileagePerDay = getEstimatedMilesPerDay(vehicle.getHistory());

                    if (mileagePerDay <= 0) {
                        mileagePerDay = Constant.DEFAULT_MILES_PER_DAY;
                    }
                }

                if (Util.isEmpty(vehicle.getHistory())) {
                    // no service history, so use year and mileage info to guesstimate possible mileage

                    String vehicleYear = vehicle.getYear();

                    if (Util.isEmpty(vehicleYear))
                        return null;

                    // A year that is not a number throws here, and the catch returns null.
                    int year = Integer.valueOf(vehicleYear);
                    // The vehicle's age is counted from 1 January of its model year.
                    String dateStr = String.format("01/01/%d", year);
                    Date date = new SimpleDateFormat("MM/dd/yyyy").parse(dateStr);
                    long daysAlive = Util.daysAgo(date.getTime());

                    if (daysAlive <= 0)
                        return null;

                    // Here the lifetime average drives the total, not mileagePerDay, although
                    // mileagePerDay is still returned as the first value. Example: 36500 miles
                    // over 730 days is 50 a day, so 10 days since the reading add 500, giving
                    // 37000.
                    return new Pair<>(mileagePerDay, Math.round(currentMileage / daysAlive * daysAgo) + currentMileage);
                }

                // Example: 35 miles a day over 4 days adds 140 to the stored reading.
                float milesSinceReading = Math.round(mileagePerDay * daysAgo);

                return new Pair<>(mileagePerDay, milesSinceReading + currentMileage);
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return null;
    }

    /**
     * Brings the stored odometer up to date and, for estimate-sourced vehicles, also the daily
     * rate, then saves the vehicle. Any non-null estimate from getEstimatedMilesDriven leads to a
     * save, because both of its branches set saveNeeded. The rate is rewritten only when its
     * source is estimate and the new value differs.
     */
    public void updateMileageIfNecessary(Vehicle vehicle) {
        boolean saveNeeded = false;

        try {
            Pair<Float, Float> dailyTotalPair = getEstimatedMilesDriven(vehicle);

            if (dailyTotalPair != null) {
                float dailyMileage = dailyTotalPair.first;
                float totalMileage = dailyTotalPair.second;
                boolean mileageHasChanged = (dailyMileage != vehicle.getMileagePerDay());

                if (mileageHasChanged && vehicle.getMileagePerDaySource() == Vehicle.VehicleMileageSource.estimate.ordinal()) {
                    // update both total mileage and mileage-per-day
                    saveNeeded = true;
                    vehicle.setCurrentMileage(totalMileage);
                    // Stamping the update time resets the day count that getEstimatedMilesDriven
                    // measures from. The next call therefore extrapolates from this new total
                    // instead of adding the same days again.
                    vehicle.setMileageUpdated(System.currentTimeMillis());
                    vehicle.setMileageSource(Vehicle.VehicleMileageSource.estimate.ordinal());
                    vehicle.setMileagePerDay(dailyMileage);
                    vehicle.setMileagePerDayUpdated(System.currentTimeMillis());
                    vehicle.setMileagePerDaySource(Vehicle.VehicleMileageSource.estimate.ordinal());
                } else {
                    // update total mileage only
                    saveNeeded = true;
                    vehicle.setCurrentMileage(totalMileage);
                    vehicle.setMileageUpdated(System.currentTimeMillis());
                    vehicle.setMileageSource(Vehicle.VehicleMileageSource.estimate.ordinal());
                }
            } else {
                // no total mileage estimate, so only refresh the estimated mileage per day

                float estimatedDailyMileage = getEstimatedMilesPerDay(vehicle.getHistory());
                // This branch runs when there is no total estimate: the reading is too recent, the
                // mileage or year is unknown, or an exception occurred. The rate is still
                // refreshed from the history for estimate-sourced vehicles.
                boolean mileagePerDayChanged = (estimatedDailyMileage != vehicle.getMileagePerDay());
                boolean mileagePerDayUsingEstimate = (vehicle.getMileagePerDaySource() == Vehicle.VehicleMileageSource.estimate.ordinal());

                if (mileagePerDayUsingEstimate && mileagePerDayChanged) {
                    // update mileage per day
                    saveNeeded = true;
                    vehicle.setMileagePerDay(estimatedDailyMileage);
                    vehicle.setMileagePerDayUpdated(System.currentTimeMillis());
                    vehicle.setMileagePerDaySource(Vehicle.VehicleMileageSource.estimate.ordinal());
                }
            }

            if (saveNeeded) {
                // go ahead and save update to database for this vehicle

                BackendHandler.getInstance().getFirebaseHandler().saveOrUpdateVehicleForCurrentUser(vehicle, null);
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

}
