package com.evtenix.garage;

import com.evtenix.AppRun;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.MileageHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The oil-life and mileage rules under the dashboard, the history refresh and the prompts. */
public class MileageRulesTest extends AppRun {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void oilLifeEndsWithWhicheverMeasureRunsOutFirst() {
        MileageHandler mileage = BackendHandler.getInstance().getMileageHandler();

        // A due point entered by the user: 3,000 of 5,000 miles left, 90 of 180 days left
        Vehicle due = vehicle(12000, 5000, 6);
        due.setOilChangeDueMileage(15000);
        long dueDate = System.currentTimeMillis() + 90 * DAY + DAY / 2;
        due.setOilChangeDueDate(dueDate);
        MileageHandler.OilLifeSummary summary = mileage.getOilLifeSummary(due);
        assertEquals(3000, summary.lifeInMiles);
        assertEquals(90, summary.lifeInDays);
        assertEquals(0.5f, summary.lifeAsPct, 0.001f);
        assertEquals(dueDate, summary.lifeEndDate);

        // Otherwise the last change plus the interval: 2,290 of 7,500 miles, 330 of 360 days
        Vehicle changed = vehicle(45210, 7500, 12);
        changed.setOilChangeMileage(40000);
        long changeDate = System.currentTimeMillis() - 30 * DAY - DAY / 2;
        changed.setOilChangeDate(changeDate);
        summary = mileage.getOilLifeSummary(changed);
        assertEquals(2290, summary.lifeInMiles);
        assertEquals(330, summary.lifeInDays);
        assertEquals(2290f / 7500, summary.lifeAsPct, 0.001f);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(changeDate);
        end.add(Calendar.MONTH, 12);
        assertEquals(end.getTimeInMillis(), summary.lifeEndDate);

        // Past the mileage: negative miles and no life left
        changed.setCurrentMileage(50000);
        summary = mileage.getOilLifeSummary(changed);
        assertEquals(-2500, summary.lifeInMiles);
        assertEquals(0f, summary.lifeAsPct, 0f);

        // Without a date only the miles count
        changed.setOilChangeDate(0);
        changed.setCurrentMileage(45210);
        summary = mileage.getOilLifeSummary(changed);
        assertEquals(Integer.MIN_VALUE, summary.lifeInDays);
        assertEquals(2290f / 7500, summary.lifeAsPct, 0.001f);
    }

    @Test
    public void mileageRollsForwardFromAReadingADayOldOrMore() {
        MileageHandler mileage = BackendHandler.getInstance().getMileageHandler();

        // A reading taken today is kept as it is
        Vehicle today = vehicle(12000, 5000, 6);
        today.setMileageUpdated(System.currentTimeMillis());
        mileage.updateMileageIfNecessary(today);
        assertEquals(12000f, today.getCurrentMileage(), 0f);

        // A vehicle with a service history, ten days on at the user's 40 miles a day
        Vehicle old = vehicle(12000, 5000, 6);
        long now = System.currentTimeMillis();
        ArrayList<VehicleHistoryServiceEvent> services = new ArrayList<>();
        services.add(new VehicleHistoryServiceEvent(now - 10 * DAY - DAY / 2, null, 12000));
        old.setHistory(services);
        old.setMileageUpdated(now - 10 * DAY - DAY / 2);
        old.setMileagePerDay(40);
        old.setMileagePerDaySource(Vehicle.VehicleMileageSource.user.ordinal());
        mileage.updateMileageIfNecessary(old);
        assertEquals(12400f, old.getCurrentMileage(), 0f);
        assertEquals(Vehicle.VehicleMileageSource.estimate.ordinal(), old.getMileageSource());

        // Without a history, ten days on at the rate since the first day of the model year
        Vehicle noHistory = vehicle(12000, 5000, 6);
        noHistory.setYear("2015");
        noHistory.setMileageUpdated(now - 10 * DAY - DAY / 2);
        mileage.updateMileageIfNecessary(noHistory);
        long daysAlive = ChronoUnit.DAYS.between(LocalDate.of(2015, 1, 1), LocalDate.now());
        assertEquals(12000f + 12000f / daysAlive * 10, noHistory.getCurrentMileage(), 1f);
        // A model year still to come gives no rate: the reading is kept
        Vehicle nextYear = vehicle(12000, 5000, 6);
        nextYear.setYear(String.valueOf(LocalDate.now().getYear() + 1));
        nextYear.setMileageUpdated(now - 10 * DAY - DAY / 2);
        mileage.updateMileageIfNecessary(nextYear);
        assertEquals(12000f, nextYear.getCurrentMileage(), 0f);

        // The rate from a history: the newer span 30 miles a day, weighted 2, the older 60,
        // weighted 1, give 40; a record without an odometer is left out
        List<VehicleHistoryServiceEvent> history = new ArrayList<>();
        history.add(new VehicleHistoryServiceEvent(now - 100 * DAY, null, 9000));
        history.add(new VehicleHistoryServiceEvent(now - 150 * DAY, null, 0));
        history.add(new VehicleHistoryServiceEvent(now - 200 * DAY, null, 6000));
        history.add(new VehicleHistoryServiceEvent(now - 300 * DAY, null, 0));
        history.add(new VehicleHistoryServiceEvent(now - 250 * DAY, null, 3000));
        assertEquals(40f, mileage.getEstimatedMilesPerDay(new ArrayList<>(history)), 0f);
        // Readings that fall over time give no rate: the default 35
        history.clear();
        history.add(new VehicleHistoryServiceEvent(now - 100 * DAY, null, 6000));
        history.add(new VehicleHistoryServiceEvent(now - 200 * DAY, null, 9000));
        assertEquals(35f, mileage.getEstimatedMilesPerDay(new ArrayList<>(history)), 0f);
    }

    private static Vehicle vehicle(float odometer, float intervalMiles, long intervalMonths) {
        Vehicle vehicle = new Vehicle("1HGCR2F3XFA027534");
        vehicle.setCurrentMileage(odometer);
        vehicle.setOilIntervalMiles(intervalMiles);
        vehicle.setOilIntervalMonths(intervalMonths);
        return vehicle;
    }
}
