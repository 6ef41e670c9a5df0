/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model, a renderer; plain stand-in): what
 * a new ground overlay starts with.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLng position;
    float width, height;
    float anchorU = 0.5f, anchorV = 0.5f;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    /** The overlay's anchor point on the map, and its size in meters. */
    public GroundOverlayOptions position(LatLng location, float width, float height) {
        this.position = location;
        this.width = width;
        this.height = height;
        return this;
    }

    /** The anchor as fractions of the image, from its top left. */
    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
