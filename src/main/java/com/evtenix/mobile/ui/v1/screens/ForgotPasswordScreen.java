/*
 * Describes the forgot-password screen as a Path value for the v1_forgot_password layout, holding
 * one enum tag. Identity rests only on that tag, so any two DEFAULT instances are equal and share
 * a hash.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_forgot_password)
@SuppressLint("NewApi")
public class ForgotPasswordScreen  extends Path {


    public enum  ScreenTag {
        DEFAULT
    }


    private ScreenTag tag;

    public ForgotPasswordScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public ForgotPasswordScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        ForgotPasswordScreen screen = (ForgotPasswordScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Needs a non-null tag; the no-argument constructor ensures DEFAULT.
        return tag.hashCode();
    }
}
