/*
 * Screen key for the v1_payment_options layout that records whether it was opened from the menu.
 * equals and hashCode look only at the tag, so PaymentOptionsScreen(true) and
 * PaymentOptionsScreen(false) are equal and hash alike.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_payment_options)
@SuppressLint("NewApi")
public class PaymentOptionsScreen extends Path {

    public enum ScreenTag {
        DEFAULT
    }

    private ScreenTag tag;
    /**
     * Stays false in both constructors that do not take it.
     */
    private boolean openedFromMenu;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        PaymentOptionsScreen other = (PaymentOptionsScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    public PaymentOptionsScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public PaymentOptionsScreen() {
        tag = ScreenTag.DEFAULT;
    }

    public PaymentOptionsScreen(boolean openedFromMenu) {
        this.openedFromMenu = openedFromMenu;
        // Set explicitly because this field has no initializer, and hashCode would otherwise
        // dereference null.
        this.tag = ScreenTag.DEFAULT;
    }

    public boolean isOpenedFromMenu() {
        return openedFromMenu;
    }
}
