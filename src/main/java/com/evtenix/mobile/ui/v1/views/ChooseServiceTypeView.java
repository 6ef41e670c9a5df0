/*
 * Shows the service packages a customer can choose from and moves on to the next screen for the
 * chosen one. When first attached, it binds its views, reads the package summaries from the
 * backend config, sorts them by key, filters them by the selected shop's package level and hands
 * them to PackagesListAdapter. A tap on a row stores that row's package name in selectedPackage
 * and redraws the list. nextStepClicked then routes on that name to a quote request or to package
 * details. Its own state is saved under its class name in a Bundle, while child views save none of
 * theirs.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.PackageSummaryCell;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;
import com.evtenix.mobile.ui.v1.screens.QuoteRequestScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("ALL")
@SuppressLint("NewApi")
public class ChooseServiceTypeView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener
{
    @Bind(R.id.titleLabel) TextView                 titleLabel;
    @Bind(R.id.listView) ListView                   listView;
    @Bind(R.id.nextStepButton) Button               nextStepButton;
    private SlickActivityIndicator activityIndicator;

    private ArrayList                packageSummaries;
    /**
     * Rows shown by the list, one config map per package, filled once by viewsPopulated in key
     * order.
     */
    private ArrayList<HashMap>       dataSource        = new ArrayList<>();
    /**
     * The package value of the last tapped row, or null until a row is tapped; nextStepClicked
     * refuses to move on while it is null.
     */
    private String                   selectedPackage   = null;
    /**
     * Set on the first population so that a later reattach does not append every package to
     * dataSource a second time.
     */
    private boolean                  viewsPopulated    = false;
    /**
     * Reused for every save, so each call overwrites the same entry rather than building a new
     * Bundle.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());
    public ChooseServiceTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this the framework would not call onSaveInstanceState; even then it saves only
        // if the view has an id.
        setSaveEnabled(true);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens on each attach because the detach below nulls the bound fields.
        ButterKnife.bind(this);
        if (isInEditMode()) {
            return;
        }
        if (!viewsPopulated) {
            viewsPopulated();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("About us view finalized");
    }

    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        try {
            // Set before the work, so a failure below, which is only logged, does not make a
            // reattach retry and add duplicate rows.
            viewsPopulated = true;

            SpannableString nextStepText = new SpannableString("NEXT STEP\nCHOOSE PACKAGE");
            // Characters 0 to 9 are exactly "NEXT STEP", so that first line is drawn at 70% size
            // and "CHOOSE PACKAGE" after the line break at full size.
            nextStepText.setSpan(new RelativeSizeSpan(0.7f), 0, 9, 0);

            // Caps are turned off so the text is shown as set.
            nextStepButton.setAllCaps(false);
            nextStepButton.setText(nextStepText);
            HashMap packageSummariesMap = BackendHandler.getInstance().getFirebaseHandler().getConfig().getPackageSummaries();
            // With no summaries in the config, the list gets no adapter and stays empty.
            if (packageSummariesMap != null) {
                // A TreeMap orders entries by key in string order, so with keys "10" and "2" the
                // row for "10" comes first.
                TreeMap<String, HashMap> sorted      = new TreeMap<>();
                // Copy all data from hashMap into TreeMap
                sorted.putAll(packageSummariesMap);
                SlickEvent selectedShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop();
                // Package level 2 shows only packages named detailing, ignoring case; any other
                // level, or no selected shop, shows every package.
                boolean isDetailingWashHall = selectedShop != null && selectedShop.getPackageLevel() == 2;
                for ( Map.Entry<String, HashMap> mapEntry : sorted.entrySet()) {
                    String key = mapEntry.getKey();
                    HashMap hashMap = mapEntry.getValue();
                    String packageName = (String)hashMap.get("package");
                    if (isDetailingWashHall && packageName.equalsIgnoreCase("detailing")) {
                        dataSource.add(hashMap);
                    }
                    else if (!isDetailingWashHall) {
                        dataSource.add(hashMap);
                    }
                }
                listView.setAdapter(new PackagesListAdapter());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                        try {
                            // Every row comes from getView as a PackageSummaryCell, so the cast
                            // holds, and the cell's own map gives the package name.
                            PackageSummaryCell cell = (PackageSummaryCell)view;
                            selectedPackage = (String)cell.getPackageInfo().get("package");
                            ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
                        }
                        catch (Exception e) {
                            Log.w(e);
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Accepts both the Bundle written by onSaveInstanceState and a plain state, and passes the
     * inner superclass state on.
     */
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, so children such as the list and button neither save
        // nor restore theirs.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Matches dispatchSaveInstanceState: only this view restores state.
        dispatchThawSelfOnly(container);
    }

    class PackagesListAdapter extends BaseAdapter
    {
        /**
         * Rows are drawn from dataSource by position rather than through getItem.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public PackagesListAdapter()
        {
        }

        public int getCount() {
            // A null dataSource counts as no rows.
            return dataSource == null ? 0 : dataSource.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled cell when the list has one; a new cell is made only when
            // it is null.
            PackageSummaryCell cell = (PackageSummaryCell)convertView;
            try {
                if (cell == null) {
                    cell = new PackageSummaryCell(MainActivity.getInstance());
                }
                if (dataSource != null && dataSource.size() > 0) {
                    // Passing selectedPackage on every redraw lets each cell be drawn against the
                    // current choice after a tap.
                    cell.setDataSource(dataSource.get(position), selectedPackage);
                }
            }
            catch (Exception e) {
                Log.w(e);
            }
            return cell;
        }
    }

    @OnClick(R.id.cancelButton)
    public void cancel() {
        Vehicle selectedVehicle = BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle();
        // Replaces the whole history with a single dashboard for the selected vehicle's VIN, so
        // going back does not return here.
        Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(selectedVehicle.getVin(), false, true)),
            Flow.Direction.BACKWARD_ANIMATE, true);
    }

    @OnClick(R.id.backButton)
    public void back() {
        // Pops only this screen, unlike cancel, which resets the history.
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @OnClick(R.id.nextStepButton)
    public void nextStepClicked() {
        Log.d("check nextStepClicked");
        if (selectedPackage != null) {
            // Names are compared case-sensitively here, unlike the detailing filter: only exactly
            // "brakes" and "tires" go to a quote request.
            if (selectedPackage.equals("brakes")) {
                Flow.get(MainActivity.getInstance()).set(new QuoteRequestScreen(QuoteRequestScreen.QuoteType.BRAKES_REPLACEMENT),
                        Flow.Direction.ADD_LEFT_IN_ANIMATE);
            } else if (selectedPackage.equals("tires")) {
                Flow.get(MainActivity.getInstance()).set(new QuoteRequestScreen(QuoteRequestScreen.QuoteType.TYRES_REPLACEMENT),
                        Flow.Direction.ADD_LEFT_IN_ANIMATE);
            } else {
                // The package name is stored on the order and its products are requested before
                // PackageDetailsScreen is shown.
                BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setPackageName(selectedPackage);
                BackendHandler.getInstance().getBookeoHandler().getProducts(selectedPackage);
                Flow.get(MainActivity.getInstance()).set(new PackageDetailsScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
            }
        }
        else {
            // Shown when Next Step is tapped before any row has been chosen.
            SlickDialog.createSlickDialog("Error", "You must select a package to proceed.", "Ok", null, null);
        }
    }

    public void onViewAdded() {

    }

    public void onViewRemoved() {

    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        // Enters with ADD_LEFT_IN and leaves with REMOVE_LEFT_OUT whether it exits or goes back.
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    private void handleEngineLightOn() {
        SlickDialog.createSlickDialog("Verify Engine Light", "Slick cannot service your vehicle if the Check Engine light is on. Please verify your vehicle's Check Engine light is off.", "It is on",
        "It is off", new SlickDialog.SlickDialogListener() {
           @Override
           public void onPrimaryButtonClicked() {
               SlickDialog.createSlickDialog("Check Engine Light", "If the Check Engine light is on, please take your vehicle in for service immediately.",
                       "OK", null, new SlickDialog.SlickDialogListener() {
                           @Override
                           public void onPrimaryButtonClicked() {
                               cancel();
                           }

                           @Override
                           public void onSecondaryButtonClicked() {
                               cancel();
                           }

                           @Override
                           public void onCancelled() {
                               cancel();
                           }
                       });
           }

           @Override
           public void onSecondaryButtonClicked() {

           }

           @Override
           public void onCancelled() {

           }
                                              }
        );
    }

    public void handleNotification(String notificationName, Object... args) {

    }
}
