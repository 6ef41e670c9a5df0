/*
 * Shows the signed-in user's vehicles as pager pages and fills in the name, odometer, oil-life and
 * service-status labels for the page in view. Button taps go to other screens through Flow. On
 * attach it binds views, reads the selected VIN from the current VehicleDashboardScreen, registers
 * for three ObservationCenter notifications and populates once; detach undoes the registrations
 * and binding. Population sorts the vehicles, builds the adapter, picks the starting page and may
 * queue a one-time prompt for a newly added vehicle. Selecting a page runs setSelectedData, which
 * can itself navigate away.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.db.UserDefaults;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Constant;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.MileageHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.VinLookup;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.subviews.PagerContainer;
import com.evtenix.mobile.ui.subviews.VehiclePageAdapter;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.EditVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.HistorySpecsScreen;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.MapsScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.ScheduleServiceReviewScreen;
import com.evtenix.mobile.ui.v1.screens.ServiceCompleteScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class VehicleDashboardView extends AutoRelativeLayout implements ObservationCenter.ObserverListener {

    @Bind(R.id.friendlyNameLabel)
    TextView friendlyNameLable;

    @Bind(R.id.addVehicleButton)
    ImageButton addVehicleButton;

    @Bind(R.id.menuButton)
    ImageButton menuButton;

    @Bind(R.id.scheduleSlickButton)
    Button scheduleSlickButton;

    @Bind(R.id.addManuallyButton)
    Button addManuallyButton;

    @Bind(R.id.slickReportButton)
    View slickReportButton;

    @Bind(R.id.historyButton)
    ImageButton historyButton;

    @Bind(R.id.specsButton)
    ImageButton specsButton;

    @Bind(R.id.oilChangeLabel)
    TextView oilChangeLabel;

    @Bind(R.id.odometerLabel)
    TextView odometerLabel;

    @Bind(R.id.noServiceLabel)
    TextView noServiceLabel;

    @Bind(R.id.serviceDate)
    TextView serviceDate;

    @Bind(R.id.lastServiceLabel)
    TextView lastServiceLabel;

    /**
     * Reused by every onSaveInstanceState call, which stores the superclass state in it under this
     * class's name. onRestoreInstanceState reads it back with the same key.
     */
    Bundle bundle = new Bundle();

    @Bind(R.id.pager_container)
    PagerContainer pagerContainer;
    /**
     * Created in viewsPopulated. Every tap handler reads the current vehicle through it, so those
     * handlers rely on population having run.
     */
    private VehiclePageAdapter vehiclesAdapter;
    private ViewPager vehiclesViewPager;

    /**
     * Groups thousands and shows no decimals, using the default locale's grouping separator. For
     * example, 45231.6 shows as 45,232.
     */
    private DecimalFormat numberFormatter = new DecimalFormat("#,###");

    private boolean canShowLicensePlateInput;


    /**
     * The VIN to open on, read from the screen on attach. viewsPopulated moves the pager to it and
     * clears it on the screen; on the deep-link path it is also cleared here.
     */
    private String selectedVin;

    @Bind(R.id.viewAppointmentButton)
    Button viewAppointmentButton;

    /**
     * Guards population so that re-attaching the same instance does not rebuild the pager.
     * refreshUI calls viewsPopulated directly when a rebuild is wanted.
     */
    private boolean viewsPopulated = false;


    /**
     * Both texts for the selected vehicle are kept so toggleOilChangeDue can swap the label
     * between miles and date without recomputing. They stay empty until a summary passes the
     * checks in updateOilInfoForVehicle.
     */
    private String oilLifeMilesDetail = "";
    private String oilLifeDateDetail = "";

    /**
     * Tied to the main looper, so navigation and dialogs posted from the report callbacks run on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    ////////////////////////////////////////////////////////////////////
    // View Lifecycle Methods
    ////////////////////////////////////////////////////////////////////

    public VehicleDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the framework call onSaveInstanceState and onRestoreInstanceState for this view.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Binding comes before the edit-mode return so the layout preview still has its child
        // fields set.
        ButterKnife.bind(this);

        if (isInEditMode()) {
            return;
        }

        // The context's current path must be a VehicleDashboardScreen, or this cast throws.
        selectedVin = ((VehicleDashboardScreen) Path.get(getContext())).getSelectedVin();

        // Each name registered here is removed in onDetachedFromWindow, so the registrations stay
        // paired with attach and detach.
        ObservationCenter.getInstance().addObserver("remove_vehicle_observer", this);
        ObservationCenter.getInstance().addObserver("authenticate_observer", this);
        ObservationCenter.getInstance().addObserver("update_vehicle_observer", this);

        if (!viewsPopulated) {
            viewsPopulated();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ObservationCenter.getInstance().removeObserver("remove_vehicle_observer", this);
        ObservationCenter.getInstance().removeObserver("authenticate_observer", this);
        ObservationCenter.getInstance().removeObserver("update_vehicle_observer", this);
        // Sets every @Bind field to null. The observers are removed first, so no notification uses
        // the fields after this.
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("VehicleDashboardView finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();

        // The superclass state is nested under the class name so onRestoreInstanceState can unwrap
        // it. The bundle returned is the shared field.
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Builds the pager from the current user's vehicles and selects a starting page. Any exception
     * is logged, and the dashboard stays as far as it got.
     */
    public void viewsPopulated() {

        try {
            viewsPopulated = true;

            // pagerContainer must already be bound, which onAttachedToWindow ensures before
            // calling here.
            vehiclesViewPager = pagerContainer.getViewPager();

            // populate view if necessary
            HashMap<String, Vehicle> vehicles = BackendHandler.getInstance().getFirebaseHandler()
                    .getCurrentUser().getVehicles();

            ArrayList<Vehicle> vehiclesArray;

            // With no vehicles the list is empty, so the pager has no pages and the selection
            // block below is skipped.
            if (!Util.isEmpty(vehicles)) {
                vehiclesArray = new ArrayList<>(vehicles.values());

                // sort vehicles based on add date
                Collections.sort(vehiclesArray, (vehicle1, vehicle2) -> {
                    // Returns 1 when vehicle1 was added at or after vehicle2, so the list runs
                    // from oldest to newest add date and index 0 is the earliest vehicle.
                    return vehicle1.getAddDate() >= vehicle2.getAddDate() ? 1 : -1;
                });
            } else {
                vehiclesArray = new ArrayList<>();
            }

            vehiclesAdapter = new VehiclePageAdapter(getContext(), vehiclesArray);
            vehiclesViewPager.setAdapter(vehiclesAdapter);
            // Keeps every vehicle page alive, so swiping never recreates a page.
            vehiclesViewPager.setOffscreenPageLimit(vehiclesAdapter.getCount());
            vehiclesViewPager.setClipChildren(false);
            vehiclesViewPager.setPageMargin(15); //left and right view paging

            vehiclesViewPager.setPageTransformer(true, new VehiclePageAdapter.VehicleZoomOutPageTransformer());

            // Copied to a final local because the anonymous listener can capture only effectively
            // final variables.
            final ArrayList<Vehicle> finalVehiclesArray = vehiclesArray;
            vehiclesViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Positions map one to one onto the same list handed to the adapter, so the
                    // index picks the vehicle on that page.
                    Vehicle selectedVehicle = finalVehiclesArray.get(position);
                    setSelectedData(selectedVehicle);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            int positionToSelect = 0;

            // get latest vehicle and set associated data to display parameters
            if (vehiclesArray.size() > 0) {

                try {
                    Vehicle targetVehicle = null;

                    // Only a VIN handed over by the screen triggers the lookup, the prompts and
                    // deep-link handling; otherwise the first vehicle is shown.
                    if (!TextUtils.isEmpty(selectedVin)) {
                        VehicleDashboardScreen vehicleDashboardScreen = Path.get(getContext());
                        // Cleared on the screen at once so a later attach does not jump back to
                        // this vehicle.
                        vehicleDashboardScreen.setSelectedVin(null);

                        for (int i = 0; i < vehiclesArray.size(); i++) {
                            Vehicle vehicle = vehiclesArray.get(i);
                            if (vehicle.getVin().equals(selectedVin)) {
                                positionToSelect = i;
                                targetVehicle = vehicle;
                                break;
                            }
                        }


                        // ViewPager reports no selection when the current item does not change. So
                        // index 0, which is also the result when no vehicle matches, is rendered
                        // directly; any other index goes through setCurrentItem and
                        // onPageSelected.
                        if (positionToSelect == 0) {
                            setSelectedData(vehiclesArray.get(positionToSelect));
                        } else {
                            vehiclesViewPager.setCurrentItem(positionToSelect);
                        }

                        // A deep link is consumed once: the flag and the local VIN are cleared
                        // before the delayed check.
                        if (vehicleDashboardScreen.isFromDeepLink()) {
                            vehicleDashboardScreen.setFromDeepLink(false);

                            selectedVin = null;

                            final Vehicle vehicle = targetVehicle;
                            // After 300 ms, if the matched vehicle has a completed schedule, the
                            // screen keeps its VIN and ServiceCompleteScreen is added. With no
                            // match, vehicle is null and nothing happens.
                            postDelayed(() -> {
                                VehicleSchedule vehicleSchedule = vehicle == null ? null : BackendHandler.getInstance().getFirebaseHandler()
                                        .getCurrentUser().getScheduleByVin(vehicle.getVin(), VehicleSchedule.ScheduleStatus.completed);

                                if (vehicleSchedule != null) {
                                    vehicleDashboardScreen.setSelectedVin(vehicle.getVin());
                                    Flow.get(getContext()).set(new ServiceCompleteScreen(vehicle, vehicleSchedule), Flow.Direction.ADD_LEFT_IN_ANIMATE);
                                }

                            }, 300L);

                        } else {

                            VinLookup vinLookupState = BackendHandler.getInstance().getMotorVehicleLookupHandler().getVinLookupState();

                            if (targetVehicle != null) {

                                // Prompts apply only when the vehicle just added through the VIN
                                // lookup is the one being opened. VINs are compared ignoring case.
                                if (vinLookupState != null && vinLookupState.getVehicleToAdd() != null &&
                                        vinLookupState.getVehicleToAdd().getVin().equalsIgnoreCase(targetVehicle.getVin())) {

                                    // The key is built per VIN, so a VIN V gives V-prompt1.
                                    // Storing "shown" under it makes the mileage prompt appear at
                                    // most once per vehicle.
                                    String checkpointID = String.format("%s-prompt1", targetVehicle.getVin());
                                    String check = UserDefaults.getString(checkpointID);

                                    // Prompts unless both current mileage and oil-change-due
                                    // mileage are positive. For example, mileage 30000 with due
                                    // mileage 0 still prompts.
                                    if ((!(targetVehicle.getCurrentMileage() > 0 && targetVehicle.getOilChangeDueMileage() > 0))
                                            && TextUtils.isEmpty(check)) {
                                        UserDefaults.put(checkpointID, "shown");
                                        final Vehicle promptedVehicle = targetVehicle;
                                        postDelayed(() -> {

                                            SlickDialog updateOilChangeDialog = new SlickDialog.Builder()
                                                    .setTitleText("ARE WE THERE YET?")
                                                    .setDescText("Verify your current Odometer reading and last oil change, and we'll remind you when your next service is due.")
                                                    .setPrimaryButtonText("VERIFY MILEAGE")
                                                    .setSecondaryButtonText("SKIP AND SCHEDULE SERVICE")
                                                    .setSecondaryButtonBGDrawable(ContextCompat.getColor(getContext(), R.color.clear))
                                                    .setSlickDialogListener(new SlickDialog.SlickDialogListener() {
                                                        @Override
                                                        public void onPrimaryButtonClicked() {

                                                            ((VehicleDashboardScreen) Path.get(getContext())).setSelectedVin(promptedVehicle.getVin());

                                                            // With no odometer reading yet, the user goes to
                                                            // manual entry; otherwise only the oil-change-due
                                                            // entry is opened.
                                                            if (promptedVehicle.getCurrentMileage() <= 0) {
                                                                Flow.get(MainActivity.getInstance())
                                                                        .set(new EditSpecScreen("Add Manually", promptedVehicle, R.id.addManuallyButton, null), Flow.Direction.FORWARD_ANIMATE);
                                                            } else {
                                                                Flow.get(MainActivity.getInstance())
                                                                        .set(new EditSpecScreen("oilChangeDue", promptedVehicle, R.id.addManuallyButton, null), Flow.Direction.FORWARD_ANIMATE);
                                                            }
                                                        }

                                                        @Override
                                                        public void onSecondaryButtonClicked() {
                                                            // Skipping goes straight to scheduling for whichever
                                                            // vehicle the pager shows.
                                                            scheduleSlick();
                                                        }

                                                        @Override
                                                        public void onCancelled() {

                                                        }
                                                    })
                                                    .build();

                                            updateOilChangeDialog.setCancelable(true);
                                            updateOilChangeDialog.show();
                                        }, 300L);

                                        // return so that no other dialog comes on queue
                                        return;
                                    }


                                    // Reached only when the mileage prompt was not shown. After
                                    // that prompt the lookup state is left in place, so a later
                                    // population of the same vehicle, with prompt1 recorded, can
                                    // reach this license prompt.
                                    canShowLicensePlateInput = vehicleDashboardScreen.isCanShowLicensePlateInput();

                                    String licenseCheckpointID = String.format("%s-prompt2", targetVehicle.getVin());
                                    String licenseCheck = UserDefaults.getString(licenseCheckpointID);

                                    // Asks for a plate only when none is stored, this VIN has not
                                    // seen the prompt, and the screen allows it.
                                    if (TextUtils.isEmpty(targetVehicle.getLicensePlate()) && TextUtils.isEmpty(licenseCheck) &&
                                            canShowLicensePlateInput) {
                                        UserDefaults.put(licenseCheckpointID, "shown");
                                        final Vehicle promptedVehicle = targetVehicle;

                                        // clearing state so that it does not get called again
                                        vinLookupState.setVehicleToAdd(null);

                                        postDelayed(() -> {

                                            SlickDialog addLicensePlateDialog = new SlickDialog.Builder()
                                                    .setTitleText("ADD LICENSE PLATE")
                                                    .setDescText("This will make it easier for us to find your vehicle, this also allows us to sync your vehicle with CarFax.")
                                                    .setPrimaryButtonText("OK")
                                                    .setSecondaryButtonText("Later")
                                                    .setSlickDialogListener(new SlickDialog.SlickDialogListener() {
                                                        @Override
                                                        public void onPrimaryButtonClicked() {
                                                            ((VehicleDashboardScreen) Path.get(getContext())).setSelectedVin(promptedVehicle.getVin());

                                                            Flow.get(MainActivity.getInstance())
                                                                    .set(new EditSpecScreen("DEFAULT", promptedVehicle, R.id.licensePlateBtn, null), Flow.Direction.FORWARD_ANIMATE);
                                                        }

                                                        @Override
                                                        public void onSecondaryButtonClicked() {

                                                        }

                                                        @Override
                                                        public void onCancelled() {

                                                        }
                                                    })
                                                    .build();

                                            addLicensePlateDialog.setCancelable(true);
                                            addLicensePlateDialog.show();

                                        }, 300L);

                                        // return so that no other dialog comes on queue
                                        return;
                                    }

                                    // Reached when neither prompt is needed, so the lookup state
                                    // is dropped and the checks above stop matching this vehicle.
                                    BackendHandler.getInstance().getMotorVehicleLookupHandler().clearVinLookupState();
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    // A failure in the prompt logic is logged, and the page selection below still
                    // runs.
                    Log.w(e);
                }

                // Selects the starting page on every path that did not return early, using the
                // same index rule as above.
                if (positionToSelect == 0) {
                    setSelectedData(vehiclesArray.get(positionToSelect));
                } else {
                    vehiclesViewPager.setCurrentItem(positionToSelect);
                }
            }

        } catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unwrapped; any other state goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, so the children inside the pager are not saved or
        // restored with it.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }


    /**
     * Removes ":00" wherever it occurs. For example, 9:00 AM becomes 9 AM, while 9:30 AM is
     * unchanged.
     */
    private String getFormattedSlotTime(String time) {
        return time.replace(":00", "");
    }

    /**
     * Builds a slot such as 9 AM-11:30 AM from start and end times in milliseconds. If either time
     * is zero or negative it returns an empty string, which the caller treats as no time.
     */
    private String getAppointmentTime(VehicleSchedule vehicleSchedule) {

        long start = vehicleSchedule.getStartTime();
        long end = vehicleSchedule.getEndTime();

        if (start > 0 && end > 0) {
            String startTime = Util.unixTimeToDateString(start, "h:mm a", TimeUnit.MILLISECONDS);
            String endTime = Util.unixTimeToDateString(end, "h:mm a", TimeUnit.MILLISECONDS);

            return String.format(Locale.getDefault(), "%s-%s", getFormattedSlotTime(startTime), getFormattedSlotTime(endTime));
        } else {
            return "";
        }

    }

    /**
     * A confirmed schedule takes precedence over a completed one. A completed one opens
     * ServiceCompleteScreen instead of updating the labels. With neither, the latest completed
     * order's date is shown, or NONE if there is none.
     */
    private void updateServiceStatusForVehicle(Vehicle vehicle) {

        VehicleSchedule confirmedSchedule = BackendHandler.getInstance().getFirebaseHandler()
                .getCurrentUser().getScheduleByVin(vehicle.getVin(), VehicleSchedule.ScheduleStatus.confirmed);
        VehicleSchedule completedSchedule = BackendHandler.getInstance().getFirebaseHandler()
                .getCurrentUser().getScheduleByVin(vehicle.getVin(), VehicleSchedule.ScheduleStatus.completed);

        if (confirmedSchedule != null) {

            viewAppointmentButton.setVisibility(VISIBLE);
            scheduleSlickButton.setVisibility(INVISIBLE);

            try {
                confirmedSchedule.getStripeTx();
                String appointmentTime = getAppointmentTime(confirmedSchedule);
                // Uses the shared dashboard date format. A failure in any step is logged and
                // leaves the earlier label text.
                String dateString = Util.unixTimeToDateString(confirmedSchedule.getDateScheduled(), Constant.DashboardOrderDateFormat, TimeUnit.MILLISECONDS);


                lastServiceLabel.setText("UPCOMING APPOINTMENT");

                if (Util.isEmpty(appointmentTime)) {
                    serviceDate.setText(String.format("%s", dateString));
                } else {
                    serviceDate.setText(String.format("%s @ %s", dateString, appointmentTime));
                }
            } catch (Exception e) {
                Log.w(e);
            }

        } else if (completedSchedule != null) {

            Flow.get(MainActivity.getInstance()).set(new ServiceCompleteScreen(vehicle, completedSchedule), Flow.Direction.ADD_LEFT_IN_ANIMATE);

        } else {

            viewAppointmentButton.setVisibility(INVISIBLE);
            scheduleSlickButton.setVisibility(VISIBLE);

            try {
                ArrayList<Order> orders = BackendHandler.getInstance().getFirebaseHandler()
                        .getCurrentUser().getOrdersByVin(vehicle.getVin(), Order.OrderStatus.completed);

                if (!Util.isEmpty(orders)) {
                    // Compares order2 to order1, so the newest service date comes first and get(0)
                    // is the most recent order.
                    Collections.sort(orders, (order1, order2) -> Long.valueOf(order2.getServiceDate()).compareTo(order1.getServiceDate()));

                    Order order = orders.get(0);

                    lastServiceLabel.setText("LAST SERVICE");
                    serviceDate.setText(Util.unixTimeToDateString(order.getServiceDate(), Constant.DashboardOrderDateFormat, TimeUnit.MILLISECONDS));
                } else {
                    lastServiceLabel.setText("UPCOMING APPOINTMENT");
                    serviceDate.setText("NONE");
                }
            } catch (Exception e) {
                Log.w(e);
            }
        }
    }

    /**
     * Sets the name and odometer, then the oil block, which writes the odometer again when the
     * labels are shown.
     */
    private void updateStatsForVehicle(Vehicle vehicle) {

        friendlyNameLable.setText(vehicle.getFriendlyName());

        // A mileage of exactly zero reads NO DATA rather than 0.
        if (vehicle.getCurrentMileage() == 0F) {
            odometerLabel.setText("NO DATA");
        } else {
            odometerLabel.setText(String.format("%s", numberFormatter.format(vehicle.getCurrentMileage())));
        }

        updateOilInfoForVehicle(vehicle);
    }

    /**
     * Fills oilLifeMilesDetail and oilLifeDateDetail from the mileage handler's summary, then
     * chooses label visibility and text. In the first block, a null summary, negative due mileage,
     * or zero days or miles hides the labels, and Integer.MIN_VALUE days is treated the same way.
     */
    private void updateOilInfoForVehicle(Vehicle vehicle) {

        MileageHandler.OilLifeSummary summary = BackendHandler.getInstance().getMileageHandler().getOilLifeSummary(vehicle);

        if (summary == null || vehicle.getOilChangeDueMileage() < 0
                || summary.lifeInDays == 0 || summary.lifeInMiles == 0) {
            showEmptyMileageView();
        } else {
            if (summary.lifeInDays == Integer.MIN_VALUE) {
                showEmptyMileageView();
            } else {

                // Set miles
                if (summary.lifeInMiles <= 0) {
                    // Zero was excluded above, so this branch means negative miles: -1 gives 1
                    // MILE AGO and -2500 gives 2,500 MILES AGO. In the branch below, 1 gives 1
                    // MILE and 1200 gives 1,200 MILES.
                    oilLifeMilesDetail = String.format("%s %s AGO", numberFormatter.format(Math.abs(summary.lifeInMiles)), summary.lifeInMiles == -1 ? "MILE" : "MILES");
                } else {
                    oilLifeMilesDetail = String.format("%s %s", numberFormatter.format(summary.lifeInMiles), summary.lifeInMiles == 1 ? "MILE" : "MILES");
                }

                // Set the days
                if (summary.lifeInDays <= 0 && summary.lifeEndDate != 0) {
                    // When overdue with an end date, the whole days since that date are counted by
                    // integer division, so an end date 3.5 days ago gives 3. The singular form
                    // depends on lifeInDays being -1, not on this count.
                    oilLifeDateDetail = String.format("%d %s AGO", (Calendar.getInstance().getTimeInMillis() - summary.lifeEndDate) / DateUtils.DAY_IN_MILLIS, summary.lifeInDays == -1 ? "DAY" : "DAYS");

                } else {
                    if (summary.lifeInDays > 0 && summary.lifeEndDate != 0) {
                        // Days remaining with a known end date are shown as that date in month/day
                        // form, after OR BY.
                        oilLifeDateDetail = String.format("OR BY %s", Util.unixTimeToDateString(summary.lifeEndDate, "MM/dd", TimeUnit.MILLISECONDS));
                    } else {
                        // Without an end date the raw day count is shown, for example 12 DAYS or 1
                        // DAY.
                        oilLifeDateDetail = String.format("%d %s", summary.lifeInDays, summary.lifeInDays == 1 ? "DAY" : "DAYS");
                    }
                }

                // Color the oil change difference depending on remaining life
                if (summary.lifeAsPct < Constant.OIL_LIFE_CRITICAL_THRESHOLD) {
                    // Below the critical share of oil life the text turns red; at or above it the
                    // primary color is used.
                    oilChangeLabel.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.v1_red_3));
                } else {
                    oilChangeLabel.setTextColor(ContextCompat.getColor(MainActivity.getInstance(), R.color.colorPrimary));
                }
            }
        }

        // show oil change strip if any specific value is missing
        if (summary == null || summary.lifeInDays == Integer.MIN_VALUE || vehicle.getOilChangeDueMileage() < 0 || vehicle.getCurrentMileage() < 0) {
            // Missing or negative data swaps both labels for the add-manually strip.
            addManuallyButton.setVisibility(VISIBLE);
            oilChangeLabel.setVisibility(INVISIBLE);
            odometerLabel.setVisibility(INVISIBLE);
        } else {
            addManuallyButton.setVisibility(GONE);
            oilChangeLabel.setVisibility(VISIBLE);
            odometerLabel.setVisibility(VISIBLE);

            // Label text defaults to oil change miles but if it's by date, it displays date format
            boolean showMiles = TextUtils.isEmpty(oilChangeLabel.getText()) ||
                    oilChangeLabel.getText().toString().toLowerCase().contains("miles");
            // The label keeps whichever mode it showed before. Empty text or text containing
            // "miles" gets the miles form; anything else gets the date form, so a toggle persists
            // when another vehicle is selected.
            if (showMiles) {
                oilChangeLabel.setText(oilLifeMilesDetail);
            } else {
                oilChangeLabel.setText(oilLifeDateDetail);
            }

            if (vehicle.getCurrentMileage() == 0F) {
                odometerLabel.setText("NO DATA");
            } else {
                odometerLabel.setText(String.format("%s", numberFormatter.format(vehicle.getCurrentMileage())));
            }
        }
    }


    /**
     * Order matters: the labels are filled before the service status, which may navigate away to
     * ServiceCompleteScreen.
     */
    private void setSelectedData(Vehicle selectedVehicle) {
        updateStatsForVehicle(selectedVehicle);
        updateServiceStatusForVehicle(selectedVehicle);
    }


    @OnClick(R.id.historyButton)
    public void history() {
        Log.d("check historyButton");
        // getCurrentItem indexes the same sorted list the adapter was built with.
        Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {
            Flow.get(MainActivity.getInstance()).set(new HistorySpecsScreen(selectedVehicle, HistorySpecsScreen.ViewMode.HISTORY), Flow.Direction.UPWARD_IN_ANIMATE);
        }
    }

    @OnClick(R.id.specsButton)
    public void specs() {
        Log.d("check specsButton");
        Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {
            Flow.get(MainActivity.getInstance()).set(new HistorySpecsScreen(selectedVehicle, HistorySpecsScreen.ViewMode.SPECS), Flow.Direction.UPWARD_IN_ANIMATE);
        }
    }

    @OnClick(R.id.menuButton)
    public void menu() {
        try {
            Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
            ((VehicleDashboardScreen) Path.get(getContext())).setSelectedVin(selectedVehicle.getVin());
            Flow.get(MainActivity.getInstance()).set(new MenuScreen(), Flow.Direction.BACKWARD_ANIMATE);
        } catch (Exception e) {
            Log.w(e);
            refreshUI();
        }
    }

    @OnClick(R.id.addVehicleButton)
    public void addVehicle() {
        Flow.get(MainActivity.getInstance()).set(new AddVehicleScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    /**
     * Swaps between the two stored details. Text containing "miles", compared without case, counts
     * as the miles form.
     */
    @OnClick(R.id.oilChangeLabel)
    public void toggleOilChangeDue() {
        final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {
            boolean shouldExibitMileage = oilChangeLabel.getText().toString().toLowerCase().contains("miles");

            if (shouldExibitMileage) {
                oilChangeLabel.setText(oilLifeDateDetail);
            } else {
                oilChangeLabel.setText(oilLifeMilesDetail);
            }
        }
    }

    @OnClick(R.id.editButton)
    public void editVehicle() {
        final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {
            Flow.get(MainActivity.getInstance()).set(new EditVehicleScreen(selectedVehicle), Flow.Direction.ADD_LEFT_IN_ANIMATE);
        }
    }

    @OnClick({R.id.scheduleSlickButton})
    public void scheduleSlick() {
        final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {
            ((VehicleDashboardScreen) Path.get(getContext())).setSelectedVin(selectedVehicle.getVin());
            // The schedule handler gets the vehicle before MapsScreen opens, and the VIN is kept
            // so the dashboard returns to this vehicle.
            BackendHandler.getInstance().getScheduleHandler().setSelectedVehicle(selectedVehicle);
            Flow.get(MainActivity.getInstance()).set(new MapsScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
        }
    }

    @OnClick({R.id.viewAppointmentButton})
    public void viewAppointment() {
        final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {

            // The confirmed schedule is looked up again at tap time. The button is visible only
            // when updateServiceStatusForVehicle found one.
            VehicleSchedule vehicleSchedule = BackendHandler.getInstance().getFirebaseHandler()
                    .getCurrentUser().getScheduleByVin(selectedVehicle.getVin(), VehicleSchedule.ScheduleStatus.confirmed);

            if (vehicleSchedule != null) {
                Flow.get(MainActivity.getInstance()).set(new ScheduleServiceReviewScreen(ScheduleServiceReviewScreen.ViewMode.review, selectedVehicle, vehicleSchedule), Flow.Direction.ADD_LEFT_IN_ANIMATE);
            } else {
                Log.e("Some issue in getting vehicle schedule");
            }
        }
    }

    @OnClick(R.id.addManuallyButton)
    public void addManually() {
        final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
        if (selectedVehicle != null) {

            // Opens the same manual-entry screen that the mileage prompt uses when there is no
            // odometer reading.
            Flow.get(MainActivity.getInstance()).set(new EditSpecScreen("Add Manually", selectedVehicle, R.id.addManuallyButton, null), Flow.Direction.FORWARD_ANIMATE);
        }
    }

    @OnClick(R.id.slickReportButton)
    public void slickReport() {
        try {
            Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
            if (selectedVehicle != null) {

                // The indicator stays up until a response arrives; both the success and error
                // paths hide it.
                SlickActivityIndicator.showActivityIndicator("Getting Latest Slick Report");

                // The request runs on the io scheduler, and results are handled on the main
                // thread, where views and Flow can be touched.
                BackendHandler.getInstance().getSlickReportHandler().getSlickReportURL(selectedVehicle.getVin())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(response -> {

                            String parsedReportURL = BackendHandler.getInstance().getSlickReportHandler().parseSlickReportResponse(response);

                            if (!Util.isEmpty(parsedReportURL)) {
                                SlickActivityIndicator.hideActivityIndicator();
                                // Navigation is posted 300 ms after the indicator is hidden.
                                handler.postDelayed(() ->
                                        Flow.get(MainActivity.getInstance()).set(new WebViewScreen(parsedReportURL, "Slick Report"), Flow.Direction.ADD_LEFT_IN_ANIMATE), 300L);
                            } else {
                                // An empty parsed URL is handled like an error: the indicator is
                                // hidden and an explanatory dialog is shown.
                                showSlickReportOnError();
                            }

                        }, throwable -> {
                            showSlickReportOnError();
                            Log.w(throwable);
                        });

            }
        } catch (Exception e) {
            showSlickReportOnError();
            Log.w(e);
        }
    }

    /**
     * Hides the indicator at once and shows the informational dialog 300 ms later through the
     * main-thread handler.
     */
    private void showSlickReportOnError() {
        SlickActivityIndicator.hideActivityIndicator();
        handler.postDelayed(() -> {
            SlickDialog.createSlickDialog("Slick Report", "Slick offers a 45-Pt inspection that includes the testing of your electrical system along with the inspection of hoses, fluids, brakes, tires, lights, and safety times and includes photos of any problems we find.\n\nOur findings are posted in your app in this location. So be proactive in your vehicle maintenance and get our 45-Pt inspection with your next appointment.\n\nTime Estimate - 25 minutes", "OK", null, null);
        }, 300L);
    }

    /**
     * With no vehicles left, the history is replaced by WelcomeScreen alone; otherwise the pager
     * is rebuilt from current data.
     */
    private void refreshUI() {
        Log.e("VehicleDashboard: updating UI on notification");
        if (Util.isEmpty(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getVehicles())) {
            Flow.get(getContext()).setHistory(History.single(new WelcomeScreen()), Flow.Direction.BACKWARD_ANIMATE, true);
        } else {
            viewsPopulated();
        }
    }

    /**
     * Dispatches on the three names registered in onAttachedToWindow; any other name is ignored.
     */
    @Override
    public void handleNotification(String notificationName, Object... params) {
        if (notificationName.equals("remove_vehicle_observer")) {
            refreshUI();
        } else if (notificationName.equals("authenticate_observer")) {
            // Authentication is handled once: the observer unregisters itself before checking the
            // result.
            ObservationCenter.getInstance().removeObserver("authenticate_observer", this);

            // params[0] is read as an error message. Only the missing-profile message resets
            // navigation to LoginRegisterMenuScreen; any other message leaves the dashboard as it
            // is.
            if (params != null && params[0] != null) {
                String errorMsg = (String) params[0];
                if (errorMsg.contains("Slick.GetUser: Unable to locate user profile.")) {
                    boolean authSuccess = false;
                    Log.e("Vehicle Dashboard Authentication Notification received - Auth Success: %b", authSuccess);
                    Flow.get(MainActivity.getInstance()).setHistory(History.single(new LoginRegisterMenuScreen()), Flow.Direction.FORWARD_ANIMATE, true);
                }
            }
        } else if (notificationName.equals("update_vehicle_observer")) {
            // Re-renders the vehicle now shown, picking up edits without rebuilding the pager.
            final Vehicle selectedVehicle = vehiclesAdapter.getVehicle(vehiclesViewPager.getCurrentItem());
            if (selectedVehicle != null) {
                setSelectedData(selectedVehicle);

            }
        }
    }

    /**
     * Hides both labels and leaves addManuallyButton's visibility to the check that follows in
     * updateOilInfoForVehicle.
     */
    private void showEmptyMileageView() {
        oilChangeLabel.setVisibility(INVISIBLE);
        odometerLabel.setVisibility(INVISIBLE);
    }
}
