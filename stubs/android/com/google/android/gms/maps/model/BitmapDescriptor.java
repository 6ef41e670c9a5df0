/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model, a renderer; plain stand-in): an
 * image for a marker or an overlay: a bitmap, a drawable resource, or the default marker in a hue.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;
    final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
