/*
 * Shows one vehicle service event as a card with its date, its odometer reading and one row per
 * service item. Each constructor inflates the card layout into this view and binds the views
 * straight away, so setDataSource can be called as soon as the card is constructed.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class HistoryCardView extends AutoRelativeLayout {

    @Bind(R.id.dateLabel)
    TextView dateLabel;
    @Bind(R.id.milesLabel)
    TextView milesLabel;
    @Bind(R.id.headerLayout)
    AutoRelativeLayout headerLayout;
    @Bind(R.id.oilImage)
    ImageView oilImage;
    @Bind(R.id.historyDetailsList)
    AutoLinearLayout historyDetailsList;
    private VehicleHistoryServiceEvent vehicleHistoryServiceEvent;

    public HistoryCardView(Context context) {
        super(context);
        init();
    }

    public HistoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout is inflated as children of this view; in edit mode binding is skipped, so the
        // fields stay null there.
        inflate(getContext(), R.layout.v1_history_card, this);

        if (this.isInEditMode()) return;

        ButterKnife.bind(this);
        viewsPopulated();
    }

    public void setDataSource(VehicleHistoryServiceEvent vehicleHistoryServiceEvent) {
        this.vehicleHistoryServiceEvent = vehicleHistoryServiceEvent;
        // The event date is read as milliseconds and formatted as MM/dd/yyyy.
        String date = Util.unixTimeToDateString(vehicleHistoryServiceEvent.getDate(), "MM/dd/yyyy", TimeUnit.MILLISECONDS);
        dateLabel.setText(date);
        // A zero or negative odometer shows N/A; otherwise the value from Util.floatToMiles is
        // followed by MILES, formatted with the US locale.
        if (vehicleHistoryServiceEvent.getOdometer() <= 0) {
            milesLabel.setText("N/A");
        } else {
            milesLabel.setText(String.format(Locale.US, "%s MILES", Util.floatToMiles(vehicleHistoryServiceEvent.getOdometer())));
        }
        // Old rows are cleared first so that setting new data replaces them; null or empty items
        // leave the list empty.
        historyDetailsList.removeAllViews();
        if (vehicleHistoryServiceEvent.getItems() == null || vehicleHistoryServiceEvent.getItems().size() <= 0) {
            return;
        }
        for (String detail : vehicleHistoryServiceEvent.getItems()) {
            // Each item inflates one row without attaching it and then adds it explicitly, so
            // three items give three rows in order.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.v1_history_item, historyDetailsList, false);
            TextView detailLabel = (TextView) view.findViewById(R.id.detailLabel);
            detailLabel.setText(detail);
            historyDetailsList.addView(view);
        }
    }

    public void viewsPopulated() {
    }
}
