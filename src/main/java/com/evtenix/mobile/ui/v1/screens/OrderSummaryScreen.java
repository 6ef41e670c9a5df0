/*
 * Tag-only screen key for the v1_order_summary layout. Equality and hashing derive entirely from
 * the tag, so every instance made by the no-argument constructor equals every other.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_order_summary)
@SuppressLint("NewApi")
public class OrderSummaryScreen extends Path {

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
        OrderSummaryScreen other = (OrderSummaryScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A null tag from the one-argument constructor causes a NullPointerException here,
        // although equals would still report such instances equal.
        return tag.hashCode();
    }

    public OrderSummaryScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public OrderSummaryScreen() {
        tag = ScreenTag.DEFAULT;
    }
}
