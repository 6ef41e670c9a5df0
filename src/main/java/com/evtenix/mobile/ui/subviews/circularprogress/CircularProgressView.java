package com.evtenix.mobile.ui.subviews.circularprogress;

import android.content.Context;
import android.util.AttributeSet;

import com.evtenix.mobile.ui.subviews.IndeterminateCircularProgressView;

/**
 * The indeterminate spinner under the name the layouts and views use. It spins from its first
 * size pass; setAnimate(false) stops it and shows the full ring.
 */
public class CircularProgressView extends IndeterminateCircularProgressView {

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimate(boolean animate) {
        if (!animate) {
            stopSpinning();
        }
    }
}
