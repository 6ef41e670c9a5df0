/*
 * Screen key for the v1_menu layout whose only state is a tag. equals compares tags by identity,
 * which is enough for enum constants, and hashCode reuses the tag's hash.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_menu)
@SuppressLint("NewApi")
public class MenuScreen extends Path {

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
        MenuScreen other = (MenuScreen) o;
        if (tag != other.tag)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Requires a non-null tag; the no-argument constructor always supplies DEFAULT.
        return tag.hashCode();
    }

    public MenuScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public MenuScreen() {
        tag = ScreenTag.DEFAULT;
    }
}
