/*
 * Describes the feedback screen in one of two modes, report_issue or general, chosen by its tag
 * and read back through getTag. Equality and hashing follow the tag, so the two modes are distinct
 * screens.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_feedback)
@SuppressLint("NewApi")
public class FeedbackScreen  extends Path {


    public enum  ScreenTag{
        report_issue, general
    }


    private ScreenTag tag;

    /**
     * The only constructor, so callers must always choose a mode; a null tag breaks hashCode.
     */
    public FeedbackScreen(ScreenTag tag) {
        this.tag = tag;
    }




    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        FeedbackScreen screen = (FeedbackScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    public ScreenTag getTag() {
        return tag;
    }
}
