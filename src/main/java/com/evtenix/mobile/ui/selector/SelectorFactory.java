/*
 * Builds a StateListDrawable from an ISelector's drawables, mapping them to disabled, selected,
 * unpressed and pressed states.
 */
package com.evtenix.mobile.ui.selector;

import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;

public class SelectorFactory {

    public static StateListDrawable create(ISelector helper) {
        return getStateListDrawable(helper);
    }

    @NonNull
    private static StateListDrawable getStateListDrawable(ISelector helper) {
        // StateListDrawable uses the first entry whose states match, so order matters: a disabled
        // view always shows the disable drawable, and a selected, enabled view shows the select
        // drawable even while pressed.
        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[]{-android.R.attr.state_enabled}, helper.getDisableDrawable());
        listDrawable.addState(new int[]{android.R.attr.state_selected}, helper.getSelectDrawable());
        listDrawable.addState(new int[]{-android.R.attr.state_pressed}, helper.getNormalDrawable());
        listDrawable.addState(new int[]{android.R.attr.state_pressed}, helper.getPressedDrawable());
        return listDrawable;
    }
}
