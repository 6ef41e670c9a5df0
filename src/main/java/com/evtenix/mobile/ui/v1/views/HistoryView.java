/*
 * Shows a vehicle's service history events as a pull-to-refresh list of HistoryCardView rows.
 * Construction inflates the layout, binds the views and shows the cached history at once. If there
 * is none cached, it shows a loading message and asks the backend to load it. The reply arrives as
 * an ObservationCenter notification under a fixed key, after which the list or an empty-history
 * message is shown.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.VehicleHistoryServiceEvent;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HistoryView extends AutoRelativeLayout implements SwipeRefreshLayout.OnRefreshListener, ObservationCenter.ObserverListener {
  private Vehicle vehicle;

  /******************************** UI Persistence fields (START) ********************************/

  @Bind(R.id.historyCardsList)
  ListView historyCardsList;

  @Bind(R.id.refreshLayout)
  SwipeRefreshLayout refreshLayout;

  @Bind(R.id.messageLabel)
  TextView messageLabel;

  /******************************** UI Persistence fields (END) ********************************/

  private ArrayList<VehicleHistoryServiceEvent> dataSource;

  public HistoryView(Context context) {
    super(context);
    init();
  }

  public HistoryView(Context context, Vehicle vehicle) {
    super(context);
    this.vehicle = vehicle;
    // Set before init so viewsPopulated sees the cached history and can skip the initial load.
    dataSource = vehicle.getHistory();
    init();
  }

  public HistoryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init(){
    // Inflation comes first so the ids exist for binding. In the layout editor, binding and
    // loading are skipped.
    inflate(getContext(), R.layout.v1_history, this);
    if (isInEditMode()) {
      return;
    }
    ButterKnife.bind(this);
    viewsPopulated();
  }

  public void viewsPopulated() {
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorTitle,R.color.colorPrimaryDark);
    refreshLayout.setProgressBackgroundColorSchemeResource(R.color.v1_white_1);
    // The divider height is the design size 40 passed through AutoUtils.getPercentWidthSize.
    historyCardsList.setDividerHeight(AutoUtils.getPercentWidthSize(40));
    historyCardsList.setAdapter(mAdapter);
    // A null or empty history starts a load at once and hides the list until the notification
    // arrives.
    if(dataSource != null && dataSource.size() != 0) {
      messageLabel.setVisibility(GONE);
    } else {
      messageLabel.setText("Loading Service History...");
      messageLabel.setVisibility(VISIBLE);
      historyCardsList.setVisibility(GONE);
      onRefresh();
    }
  }

  @Override
  public void onRefresh() {
    // Registering before the request means a notification sent during the request still finds this
    // observer. The shared key ties the request to it.
    ObservationCenter.getInstance().addObserver("history_spec_observer", this);
    BackendHandler.getInstance().loadVehicleHistory(vehicle, true, "history_spec_observer");
  }

  @Override
  public void handleNotification(String id, Object... args) {
    // Notifications with any other id are ignored.
    if(id.equals("history_spec_observer")){
      refreshLayout.setRefreshing(false);
      // Deregisters, so later loads do not reach this view until the next refresh registers again.
      ObservationCenter.getInstance().removeObserver("history_spec_observer", this);
      // History is re-read from the vehicle rather than from args, so the load is expected to
      // update the vehicle's history.
      dataSource = vehicle.getHistory();
      if(dataSource != null && dataSource.size() != 0) {
        messageLabel.setVisibility(GONE);
        historyCardsList.setVisibility(VISIBLE);
        // Posted to the view's message queue, so the adapter refresh runs on the UI thread after
        // the visibility changes.
        post(() -> mAdapter.notifyDataSetChanged());
      } else {
        messageLabel.setText("We couldn't find any service history for your vehicle.");
        messageLabel.setVisibility(VISIBLE);
        historyCardsList.setVisibility(GONE);
      }
    }
  }

  private BaseAdapter mAdapter = new BaseAdapter() {
    @Override
    public int getCount() {
      // Before any history is loaded, dataSource is null and the list has 0 rows.
      if(dataSource != null) {
        return dataSource.size();
      } else {
        return 0;
      }
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses the recycled card when the list passes one back. Every row is a HistoryCardView, so
      // the cast holds.
      HistoryCardView historyCardView =(HistoryCardView) convertView;
      if(historyCardView == null) {
        historyCardView = new HistoryCardView(MainActivity.getInstance());
      }
      historyCardView.setDataSource(dataSource.get(position));
      return historyCardView;
    }
  };
}
