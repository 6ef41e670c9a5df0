/*
 * Shows one pop-up shop event as a list row with its location name, a date or date range, and a
 * one-line address, and reports taps on the whole row. init inflates the layout, binds the views
 * and registers the cell as its own click listener. setDataSource stores the event and the
 * listener, and onClick hands the stored event back to that listener.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.SlickEvent;
import com.zhy.autolayout.AutoLinearLayout;

public class PopupShopsListCell extends AutoLinearLayout implements View.OnClickListener {
    @Bind(R.id.titleText)
    TextView titleText;
    @Bind(R.id.dateText)
    TextView dateText;
    @Bind(R.id.addressText)
    TextView addressText;

    private SlickEvent dataObject;
    /**
     * Replaced on every setDataSource call, even when the data is null, so a reused row always
     * reports to the latest listener.
     */
    private PopupShopsListCellClickListener listener;

    public PopupShopsListCell(Context context) {
        super(context);
        init();
    }

    public PopupShopsListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopupShopsListCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PopupShopsListCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    public void init() {
        inflate(getContext(), R.layout.v1_popup_shops_list_item, this);
        // In the layout editor, the views are not bound and the click listener is not set.
        if (isInEditMode()) return;
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    public void setDataSource(SlickEvent data, PopupShopsListCellClickListener listener) {
        try {
            this.listener = listener;
            // With null data, the texts and dataObject stay from the previous call, so a tap still
            // reports that earlier event.
            if(data != null) {
                this.dataObject = data;
                this.titleText.setText(Util.validateNullString(dataObject.getLocationName()));
                // Both timestamps are reformatted to month name and day of month. The comparison
                // below is on this formatted text, so the row shows one date when start and end
                // format the same, and otherwise joins them with a dash.
                String startDate = Util.validateNullString(Util.changeDateFormat(dataObject.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss", "MMMM d"));
                String endDate = Util.validateNullString(Util.changeDateFormat(dataObject.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss", "MMMM d"));
                if(startDate.equals(endDate)) {
                    this.dateText.setText(String.format("%s", startDate));
                } else {
                    this.dateText.setText(String.format("%s - %s", startDate, endDate));
                }
                // Each part passes through Util.validateNullString and is joined with single
                // spaces in address, city, state, zip order.
                String address = String.format("%s %s %s %s", Util.validateNullString(dataObject.getAddress()),
                        Util.validateNullString(dataObject.getCity()),
                        Util.validateNullString(dataObject.getState()),
                        Util.validateNullString(dataObject.getZip()));
                this.addressText.setText(address);
            }
        }
        catch(Exception e)
        {
            Log.w(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before any listener has been set are ignored. dataObject can still be null if only
        // null data was ever passed.
        if(listener != null)
        {
            listener.onPopupShopClick(this.dataObject);
        }
    }

    public interface PopupShopsListCellClickListener {
        void onPopupShopClick(SlickEvent dataObject);
    }

}
