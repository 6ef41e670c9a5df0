/*
 * Tag-only screen key for the v1_maps_view layout that holds no other state. Two instances are
 * equal exactly when their tags match, and the hash is the tag's hash, so equal screens hash
 * alike.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_maps_view)
@SuppressLint("NewApi")
public class MapsScreen extends Path {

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
        MapsScreen other = (MapsScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Passing null to the tag constructor makes this throw NullPointerException.
        return tag.hashCode();
    }

    public MapsScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public MapsScreen() {
        tag = ScreenTag.DEFAULT;
    }
}
