/*
 * Describes the add-on selection screen, tied to the v1_choose_add_ons layout, as a Path value
 * with a single enum tag. Both equals and hashCode use only the tag, so every DEFAULT instance
 * matches every other.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_choose_add_ons)
@SuppressLint("NewApi")
public class ChooseAddOnsScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;

    public ChooseAddOnsScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public ChooseAddOnsScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        ChooseAddOnsScreen screen = (ChooseAddOnsScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // The tag must be non-null because it is dereferenced here.
        return tag.hashCode();
    }
}
