/*
 * Describes the vehicle-editing screen, which holds the Vehicle being edited plus an enum tag.
 * Only the tag takes part in equals and hashCode, so two screens for different vehicles with the
 * same tag are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_edit_vehicle)
@SuppressLint("NewApi")
public class EditVehicleScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;
    private Vehicle vehicle;

    public EditVehicleScreen(ScreenTag tag,Vehicle vehicle) {
        this.tag = tag;
        this.vehicle = vehicle;
    }

    /**
     * Defaults the tag to DEFAULT; neither constructor omits the Vehicle, so callers always pass
     * one, which may be null.
     */
    public EditVehicleScreen(Vehicle vehicle) {
        this.tag = ScreenTag.DEFAULT;
        this.vehicle = vehicle;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        EditVehicleScreen screen = (EditVehicleScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    public Vehicle getVehicle() {
        return vehicle;
    }


}
