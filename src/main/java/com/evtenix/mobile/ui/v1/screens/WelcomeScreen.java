/*
 * Describes the navigation destination for the welcome layout, a Path subclass whose identity is
 * just its tag. The no-argument constructor sets DEFAULT, and equals and hashCode compare only the
 * tag, so two screens with the same tag count as the same destination.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@SuppressLint("NewApi")
@Layout(R.layout.v1_welcome)
public class WelcomeScreen extends Path {
    private ScreenTag tag;

    public WelcomeScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public WelcomeScreen() {
        this.tag = ScreenTag.DEFAULT;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WelcomeScreen screen = (WelcomeScreen) o;

        return tag == screen.tag;
    }

    @Override public int hashCode() {
        return tag.hashCode();
    }

    public enum ScreenTag {
        DEFAULT
    }
}
