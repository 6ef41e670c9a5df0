/*
 * Stand-in for Google Maps (com.google.android.gms.maps.model, a renderer; plain stand-in): a
 * circle on a map: center, radius in meters, colours and stroke width.
 */
package com.google.android.gms.maps.model;

public final class Circle {
    private final LatLng center;
    private final double radius;
    private final int fillColor, strokeColor;
    private final float strokeWidth;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }
}
