/*
 * Describes the about-us screen as a Path value holding one enum tag; @Layout names the v1_aboutus
 * resource, and equals and hashCode use only the tag, so instances with the same tag compare
 * equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_aboutus)
@SuppressLint("NewApi")
public class AboutUsScreen  extends Path {


    public enum  ScreenTag {
        DEFAULT
    }


    private ScreenTag tag;

    public AboutUsScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public AboutUsScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        AboutUsScreen screen = (AboutUsScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Needs a non-null tag; the no-argument constructor supplies DEFAULT.
        return tag.hashCode();
    }
}
