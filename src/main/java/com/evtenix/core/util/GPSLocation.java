/*
 * Requests one location fix, network-based when that provider is enabled, otherwise GPS, and
 * stores it statically before announcing it through ObservationCenter under
 * Constant.LocationChangedObserver. requestSingleUpdate returns at once and the fix arrives later
 * through a listener; getCachedGPSLocation returns the last stored fix, or null until one has
 * arrived.
 */
package com.evtenix.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.evtenix.core.managers.ObservationCenter;

public class GPSLocation {
    /**
     * Written only by the listeners, so it keeps its last value when neither provider is enabled.
     */
    private static LatLng cachedGPSLocation;

    /**
     * Permission is not checked here; the caller must hold location permission or the platform
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static void requestSingleUpdate(Context context) {
        // Acquire a reference to the system Location Manager
        LocationManager locationManager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Define a listener that responds to location updates
            Criteria networkCriteria = new Criteria();
            networkCriteria.setAccuracy(Criteria.ACCURACY_COARSE);

            // The criteria pick the provider that answers, and the null looper sends the callback
            // to the calling thread.
            locationManager.requestSingleUpdate(networkCriteria, new LocationListener() {
                public void onLocationChanged(Location location) {
                    // Stored before notifying, so observers that call getCachedGPSLocation see
                    // this fix.
                    cachedGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    ObservationCenter.getInstance()
                        .notifyObservers(Constant.LocationChangedObserver, cachedGPSLocation);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                public void onProviderEnabled(String provider) {

                }

                public void onProviderDisabled(String provider) {

                }
            }, null);
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Criteria gpsCriteria = new Criteria();
            gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);

            // Define a listener that responds to location updates
            locationManager.requestSingleUpdate(gpsCriteria, new LocationListener() {
                public void onLocationChanged(Location location) {
                    cachedGPSLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    ObservationCenter.getInstance()
                        .notifyObservers(Constant.LocationChangedObserver, cachedGPSLocation);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                public void onProviderEnabled(String provider) {

                }

                public void onProviderDisabled(String provider) {

                }
            }, null);
        }
    }

    public static LatLng getCachedGPSLocation() {
        return cachedGPSLocation;
    }
}
