/*
 * Describes the date and time selection screen as a Path value for the v1_choose_datetime layout,
 * carrying one enum tag. The tag alone decides equality and the hash, so instances with the same
 * tag count as the same screen.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_choose_datetime)
@SuppressLint("NewApi")
public class ChooseDateTimeScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;

    public ChooseDateTimeScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public ChooseDateTimeScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        ChooseDateTimeScreen screen = (ChooseDateTimeScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Relies on a non-null tag, which the default constructor supplies.
        return tag.hashCode();
    }
}
