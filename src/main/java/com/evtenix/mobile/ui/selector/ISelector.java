/*
 * Supplies the four state drawables that SelectorFactory combines into one StateListDrawable.
 */
package com.evtenix.mobile.ui.selector;

import android.graphics.drawable.Drawable;

public interface ISelector {

    Drawable getDisableDrawable();
    Drawable getNormalDrawable();
    Drawable getPressedDrawable();
    Drawable getSelectDrawable();
}
