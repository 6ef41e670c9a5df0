/*
 * Describes the service-type selection screen, bound to the v1_choose_service_type layout, as a
 * Path value holding only an enum tag. Equality needs the same class and the same tag, and
 * hashCode matches that by hashing the tag.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_choose_service_type)
@SuppressLint("NewApi")
public class ChooseServiceTypeScreen  extends Path {


    public enum  ScreenTag{
        DEFAULT
    }


    private ScreenTag tag;

    public ChooseServiceTypeScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public ChooseServiceTypeScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        ChooseServiceTypeScreen screen = (ChooseServiceTypeScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // A null tag from the tag constructor would make this call throw.
        return tag.hashCode();
    }
}
