/*
 * Stand-in for Google Maps (com.google.android.gms.maps, a renderer; plain stand-in): the map of
 * a MapView. It keeps its markers, circles, ground overlays, camera (target and zoom), listeners,
 * my-location flag and UI settings in fields, and shows a marker's info window, made by the info
 * window adapter, in the middle of the MapView.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    LatLng cameraTarget;
    float cameraZoom;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        groundOverlays.add(overlay);
        return overlay;
    }

    /** Moves the camera at once (there is nothing to animate). */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /** Removes every marker, circle and ground overlay, and the open info window. */
    public void clear() {
        markers.clear();
        circles.clear();
        groundOverlays.clear();
        showInfoWindow(null);
    }

    /**
     * Opens the marker's info window (null closes it): the adapter's window, or else its contents.
     * Called by Marker.showInfoWindow.
     */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null)
            mapView.removeView(infoWindow);
        infoWindowMarker = marker;
        infoWindow = null;
        if (marker == null || infoWindowAdapter == null || !markers.contains(marker))
            return;
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        if (infoWindow == null)
            infoWindow = infoWindowAdapter.getInfoContents(marker);
        if (infoWindow != null)
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
