/*
 * Tag-only screen key for the v1_vehiclename layout. Two instances are equal exactly when their
 * tags are the same enum constant, and all DEFAULT-built instances share the tag's hash.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_vehiclename)
@SuppressLint("NewApi")
public class VehicleNameScreen extends Path {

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
        VehicleNameScreen other = (VehicleNameScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A NullPointerException results if the tag constructor was given null.
        return tag.hashCode();
    }

    public VehicleNameScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public VehicleNameScreen() {
        tag = ScreenTag.DEFAULT;
    }
}
