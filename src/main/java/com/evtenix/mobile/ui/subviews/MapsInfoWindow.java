/*
 * Supplies marker info windows for a GoogleMap. The default window frame is kept, and only its
 * inside is replaced by an inflated layout showing the marker's title and snippet.
 */
package com.evtenix.mobile.ui.subviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evtenix.app.R;

@SuppressLint("NewApi")
public class MapsInfoWindow implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public MapsInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null tells the map to keep its default frame and call getInfoContents for the
        // inside.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The context must be an Activity, because it is cast to reach the layout inflater. The
        // layout is inflated without a parent, so no parent layout params apply.
        View v = ((Activity) context).getLayoutInflater()
                .inflate(R.layout.v1_maps_info_window, null);

        TextView titleLabel = (TextView) v.findViewById(R.id.titleLabel);
        TextView descriptionLabel = (TextView) v.findViewById(R.id.descriptionLabel);

        titleLabel.setText(marker.getTitle());
        descriptionLabel.setText(marker.getSnippet());

        return v;
    }

}
