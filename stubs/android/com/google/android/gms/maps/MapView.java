/*
 * Stand-in for Google Maps (com.google.android.gms.maps, a renderer; plain stand-in): a plain
 * solid-coloured view holding one GoogleMap, which getMapAsync hands over on the main looper. It
 * keeps the camera across onSaveInstanceState / onCreate and shows the open info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String CAMERA_KEY = "com.google.android.gms.maps.MapView.camera";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean resumed, destroyed;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only this solid colour is drawn; the real MapView renders map tiles along with the map's
        // markers, circles and overlays.
        setBackgroundColor(0xFFE8E4DC);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
        destroyed = false;
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map != null && !destroyed)
                    callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
        // Only a flag is set here; the real onResume also resumes the map's rendering.
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null && map.cameraTarget != null)
            outState.putDoubleArray(CAMERA_KEY,
                    new double[] {map.cameraTarget.latitude, map.cameraTarget.longitude, map.cameraZoom});
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
