/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model, a renderer; plain stand-in): makes
 * the images of markers and overlays.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** The default marker in a hue, 0 to 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, 0, hue);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, -1);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, -1);
    }
}
