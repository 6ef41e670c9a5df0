/*
 * Describes the add-card screen, which carries an optional PaymentCard, a ViewType mode and an
 * opened-from-menu flag, each read back through a getter. Only the tag takes part in equals and
 * hashCode, so screens holding different cards or modes still compare equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.local.PaymentCard;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_add_card)
@SuppressLint("NewApi")
public class AddCardScreen  extends Path {


    public enum  ScreenTag {
        DEFAULT
    }

    public enum  ViewType{
        ADD_CARD,VIEW_CARD
    }


    private ScreenTag tag;
    private PaymentCard card;
    private ViewType mode;
    private boolean openedFromMenu;

    /**
     * Always sets the DEFAULT tag, so every instance built here equals any other DEFAULT instance,
     * whatever its card or mode.
     */
    public AddCardScreen(PaymentCard card, ViewType mode,boolean openedFromMenu) {
        this.tag = ScreenTag.DEFAULT;
        this.card = card;
        this.mode = mode;
        this.openedFromMenu=openedFromMenu;
    }

    /**
     * Leaves card and mode null and openedFromMenu false, so getCard and getMode can return null.
     */
    public AddCardScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public AddCardScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        AddCardScreen screen = (AddCardScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    public PaymentCard getCard() {
        return card;
    }

    public ViewType getMode() {
        return mode;
    }
    public boolean isOpenedFromMenu() {
return openedFromMenu;
    }
}
