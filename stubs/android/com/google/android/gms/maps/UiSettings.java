/*
 * Stand-in for Google Maps (com.google.android.gms.maps, a renderer; plain stand-in): the map's
 * gesture settings, kept in fields.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
