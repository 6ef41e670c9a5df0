/*
 * Screen key for the v1_schedule_service_review layout that carries a Vehicle, a VehicleSchedule
 * and a completed or review mode, each read back through a getter. equals and hashCode use only
 * the tag, so screens for different schedules or modes compare equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_schedule_service_review)
@SuppressLint("NewApi")
public class ScheduleServiceReviewScreen extends Path {

    public enum ScreenTag {
        DEFAULT
    }

    public enum ViewMode {
        completed, review
    }

    private ScreenTag tag;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ScheduleServiceReviewScreen other = (ScheduleServiceReviewScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    /**
     * These three fields are null when the tag-only constructor is used.
     */
    private ViewMode mode;
    private Vehicle vehicle;
    private VehicleSchedule vehicleSchedule;

    public ViewMode getMode() {
        return mode;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public VehicleSchedule getVehicleSchedule() {
        return vehicleSchedule;
    }
    public ScheduleServiceReviewScreen(ViewMode mode, Vehicle vehicle, VehicleSchedule vehicleSchedule) {
        // tag has no initializer, so it is set here to keep hashCode from dereferencing null.
        tag = ScreenTag.DEFAULT;
        this.mode = mode;
        this.vehicle = vehicle;
        this.vehicleSchedule = vehicleSchedule;
    }

    /**
     * Leaves mode, vehicle and vehicleSchedule null.
     */
    public ScheduleServiceReviewScreen(ScreenTag tag) {
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

}
