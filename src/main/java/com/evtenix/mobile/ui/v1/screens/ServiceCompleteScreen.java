/*
 * Screen key for the v1_service_complete layout that carries a Vehicle and its VehicleSchedule,
 * both exposed through getters. Like the other screen keys here, only the tag takes part in equals
 * and hashCode, so completion screens for different schedules are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_service_complete)
@SuppressLint("NewApi")
public class ServiceCompleteScreen extends Path {

    public enum ScreenTag {
        DEFAULT
    }

    private ScreenTag tag;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        ServiceCompleteScreen other = (ServiceCompleteScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }
    private Vehicle vehicle;
    private VehicleSchedule vehicleSchedule;

    public Vehicle getVehicle() {
        return vehicle;
    }

    public VehicleSchedule getVehicleSchedule() {
        return vehicleSchedule;
    }

    public ServiceCompleteScreen(Vehicle vehicle, VehicleSchedule vehicleSchedule) {
        // Assigned explicitly because the field has no initializer; without it hashCode would
        // throw.
        tag = ScreenTag.DEFAULT;
        this.vehicle = vehicle;
        this.vehicleSchedule = vehicleSchedule;
    }

    /**
     * vehicle and vehicleSchedule remain null.
     */
    public ServiceCompleteScreen(ScreenTag tag) {
        this.tag = tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
