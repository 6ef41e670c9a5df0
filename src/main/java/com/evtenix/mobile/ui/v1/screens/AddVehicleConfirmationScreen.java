/*
 * Describes the add-vehicle confirmation screen as a Path value tied to the
 * v1_add_vehicle_confirmation layout and holding one enum tag. Identity comes only from that tag,
 * so any two DEFAULT instances count as the same screen.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_add_vehicle_confirmation)
@SuppressLint("NewApi")
public class AddVehicleConfirmationScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;

    public AddVehicleConfirmationScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public AddVehicleConfirmationScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        AddVehicleConfirmationScreen screen = (AddVehicleConfirmationScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Hashes the tag, which must be non-null for this to work.
        return tag.hashCode();
    }
}
