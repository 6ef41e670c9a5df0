/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model, a renderer; plain stand-in): an
 * image laid on a map at a position, with a size in meters and an anchor.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final BitmapDescriptor image;
    private LatLng position;
    private final float width, height, anchorU, anchorV;

    public GroundOverlay(GroundOverlayOptions options) {
        image = options.image;
        position = options.position;
        width = options.width;
        height = options.height;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
