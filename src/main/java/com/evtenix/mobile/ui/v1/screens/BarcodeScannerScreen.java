/*
 * Describes the barcode scanner screen as a Path value for the v1_barcode_scanner layout, holding
 * just an enum tag. Two instances are equal when they share a class and a tag, and hashCode stays
 * consistent with that by hashing the tag.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_barcode_scanner)
@SuppressLint("NewApi")
public class BarcodeScannerScreen  extends Path {


    public enum  ScreenTag {
        DEFAULT
    }


    private ScreenTag tag;

    public BarcodeScannerScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public BarcodeScannerScreen() {
        this.tag = ScreenTag.DEFAULT;
    }



    @Override
    public boolean equals(Object o) {

        if(this == o) return true;

        if( o == null || getClass() != o.getClass()) return false;

        BarcodeScannerScreen screen = (BarcodeScannerScreen) o;

        return tag == screen.tag;
    }

    @Override
    public int hashCode() {
        // Requires a non-null tag; passing null to the tag constructor breaks this.
        return tag.hashCode();
    }
}
