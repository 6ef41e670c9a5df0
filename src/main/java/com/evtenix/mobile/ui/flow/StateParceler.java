package com.evtenix.mobile.ui.flow;

import android.os.Parcelable;

/**
 * Turns history states into Parcelables and back.
 */
public interface StateParceler {
    Parcelable wrap(Object instance);

    Object unwrap(Parcelable parcelable);
}
