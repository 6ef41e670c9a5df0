/*
 * Describes the add-vehicle screen, bound to the v1_addvehicle layout, as a Path value whose only
 * state is an enum tag. Equality and hashing depend only on that tag, so instances with the same
 * tag are interchangeable.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_addvehicle)
@SuppressLint("NewApi")
public class AddVehicleScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;

    public AddVehicleScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public AddVehicleScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        AddVehicleScreen screen = (AddVehicleScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Depends on a non-null tag, which the no-argument constructor guarantees.
        return tag.hashCode();
    }
}
