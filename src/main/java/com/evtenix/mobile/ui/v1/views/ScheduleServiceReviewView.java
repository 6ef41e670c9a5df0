/*
 * Shows a scheduled vehicle service, either for review right after booking or as a summary of a
 * completed service, and lets the user cancel it, add it to the device calendar or open its
 * location in a map app. On attach it binds widgets, reads mode, vehicle and schedule from the
 * current screen, registers for calendar-permission notifications and fills in the total and a
 * three-row detail list; detach undoes the registration and binding. Cancelling goes through a
 * confirm dialog and a one-shot notification that handleNotification consumes before navigating or
 * reporting an error. Detail cells call back into this view for the location and calendar actions.
 */
package com.evtenix.mobile.ui.v1.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.PopupShop;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.OrderDetailsCell;
import com.evtenix.mobile.ui.v1.screens.ScheduleServiceReviewScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;

@SuppressLint("NewApi")
public class ScheduleServiceReviewView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener, OrderDetailsCell.OrderDetailsListener {

    /**
     * Reused on every save: onSaveInstanceState stores the superclass state in it under this
     * class's full name, and onRestoreInstanceState reads it back with the same key.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Vehicle vehicle;
    private VehicleSchedule vehicleSchedule;
    /**
     * Chooses the title, whether cancel is shown, and where done navigates.
     */
    private ScheduleServiceReviewScreen.ViewMode mode;

    @Bind(R.id.cancelButton)
    TextView cancelButton;
    @Bind(R.id.slickLogo)
    ImageView slickLogo;
    @Bind(R.id.slickLabel)
    TextView slickLabel;
    @Bind(R.id.logoLayout)
    AutoLinearLayout logoLayout;
    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.serviceVehicle)
    ImageView serviceVehicle;
    @Bind(R.id.doneButton)
    Button doneButton;
    @Bind(R.id.totalAmountLabel)
    TextView totalAmountLabel;
    @Bind(R.id.paymentMethodView)
    AutoRelativeLayout paymentMethodView;
    @Bind(R.id.listView)
    ListView listView;

    public ScheduleServiceReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the framework call onSaveInstanceState for this view.
        setSaveEnabled(true);
    }

    @Override
    public void onViewAdded() {
        // do nothing..
    }

    @Override
    public void onViewRemoved() {
        // do nothing..
    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens on attach and is undone on detach, so the fields are only non-null while
        // attached; the edit-mode check comes after binding so the layout preview still binds but
        // never reaches the screen path or the backend.
        ButterKnife.bind(this);
        if (isInEditMode()) {return;}

        // mode, vehicle and vehicleSchedule must be set here before viewsPopulated and every click
        // handler, since all of them read these fields.
        ScheduleServiceReviewScreen screen = Path.get(getContext());
        mode = screen.getMode();
        vehicle = screen.getVehicle();
        vehicleSchedule = screen.getVehicleSchedule();

        // The key must match the string tested in handleNotification and the one removed in
        // onDetachedFromWindow.
        ObservationCenter.getInstance().addObserver("CalendarAccessObs", this);

        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ObservationCenter.getInstance().removeObserver("CalendarAccessObs", this);
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("ScheduleServiceReviewView finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Looks up the order whose id equals the schedule's stored key and shows its total, which is
     * held in cents: 1999 is divided by 100.0 and formatted as "$19.99". Any exception is logged
     * and ends the method early, leaving the list without an adapter.
     */
    public void viewsPopulated() {
        try {
            Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());
            totalAmountLabel.setText(String.format(Locale.getDefault(), "$%.2f", order.getTotal() / 100.0));
            // Only completed mode changes the title and hides cancel; review mode keeps the
            // layout's defaults.
            if (mode == ScheduleServiceReviewScreen.ViewMode.completed) {
                titleLabel.setText("Your Service Summary");
                cancelButton.setVisibility(INVISIBLE);
            }

            listView.setAdapter(new OrderDetailsListAdapter());
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    @Override
    public void onViewLocationClicked() {
        viewAddress();
    }

    @Override
    public void onAddToCalendarClicked() {
        addToCalendar();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
        // Saves only this view's own state and skips its children, so the list and labels are
        // rebuilt from the screen data on attach rather than restored.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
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

    @OnClick(R.id.cancelButton)
    public void cancelService() {
        // Nothing happens until the primary button is tapped; the secondary button and dismissal
        // both leave the service as it is.
        SlickDialog.createSlickDialog("Cancel Service", "Are you sure you want to cancel your service?", "Yes, Cancel", "No, Keep my Appointment", new SlickDialog.SlickDialogListener() {
            @Override
            public void onPrimaryButtonClicked() {
                SlickActivityIndicator.showActivityIndicator("Canceling Order");
                // The observer is registered only after confirmation and before the request
                // starts, under the same key passed to handleCancelService, so the result reaches
                // handleNotification.
                ObservationCenter.getInstance().addObserver("CancelServiceObs", ScheduleServiceReviewView.this);
                BackendHandler.getInstance().getScheduleHandler().handleCancelService(vehicle, vehicleSchedule, "CancelServiceObs", false);
            }

            @Override
            public void onSecondaryButtonClicked() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @OnClick(R.id.doneButton)
    public void done() {
        // After booking review, the whole back stack is replaced by the vehicle's dashboard so
        // Back cannot return into the booking screens; in summary mode it simply returns to the
        // previous screen.
        if (mode == ScheduleServiceReviewScreen.ViewMode.review) {
            Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, true)), Flow.Direction.BACKWARD_ANIMATE, true);
        }
        else {
            Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
        }
    }

    /**
     * The order's add-on description is split on double underscores, and each part becomes its own
     * line: "A__B" turns into "A\nB\n". A null or empty description shows no dialog.
     */
    public void packageAddOns() {
        Order order = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getOrderByOrderId(vehicleSchedule.getStripeTx());
        String packageAddOns = order.getAddonDesc();

        if (!TextUtils.isEmpty(packageAddOns)) {
            String[] addOnArray = packageAddOns.split("__");
            StringBuilder addOns = new StringBuilder();
            for (String addOn: addOnArray) {
                addOns.append(addOn).append("\n");
            }

            SlickDialog.createSlickDialog("Selected Add-Ons", addOns.toString(), "OK", null, null);
        }
    }

    public void addToCalendar() {
        // When neither READ_CALENDAR nor WRITE_CALENDAR is granted, it asks for permission and
        // stops; a later CalendarAccessObs notification carrying true calls this method again.
        if (ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.getInstance(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            MainActivity.getInstance().askForCalendarPermission();
            return;
        }

        long startTime = vehicleSchedule.getDateScheduled();
        long endTime;

        // If the schedule already has a calendar event, the calendar is opened at its start time
        // instead of adding a second event.
        if (BackendHandler.getInstance().getCalendarHandler().hasEvent(vehicleSchedule)) {
            BackendHandler.getInstance().getCalendarHandler().showCalendar(startTime);
        }
        else {
            // An end time of zero or less counts as unset, so the fallback span is used.
            if (vehicleSchedule.getEndTime() > 0) {
                endTime = vehicleSchedule.getEndTime();
            }
            else { // 2 hours later
                endTime = startTime + 7200000;
            }

            StringBuilder eventName = new StringBuilder();
            eventName.append("Slick On-Demand Service for your ");
            // The vehicle's year, make and model are used only when all three are non-empty,
            // otherwise the generic word; the address is appended after "@ " only when present,
            // and the same text serves as event title and description.
            if (TextUtils.isEmpty(vehicle.getYear()) || TextUtils.isEmpty(vehicle.getMake()) || TextUtils.isEmpty(vehicle.getModel())) {
                eventName.append("vehicle ");
            }
            else {
                eventName.append(String.format("%s ", vehicle.getYear()));
                eventName.append(String.format("%s ", vehicle.getMake()));
                eventName.append(String.format("%s ", vehicle.getModel()));
            }
            if (!TextUtils.isEmpty(vehicleSchedule.getAddress())) {
                eventName.append("@ ").append(vehicleSchedule.getAddress());
            }
            BackendHandler.getInstance().getCalendarHandler().addEventToCalendar(eventName.toString(), eventName.toString(), startTime, endTime);

            ((OrderDetailsListAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void viewAddress() {
        String navUrl;
        // With a schedule, the map URL comes from its coordinates; the other branch builds it from
        // a text address, replacing it with the address of the popup shop's selected event when
        // that event has a non-empty location name.
        if (vehicleSchedule != null) {
            navUrl = BackendHandler.getInstance().createMapUrl(vehicleSchedule.getLat(), vehicleSchedule.getLon());
        }
        else {
            String address = vehicleSchedule.getAddress();
            PopupShop popupShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop();
            if (popupShop != null) {
                SlickEvent event = popupShop.getSelectedShop();
                if (event != null && !Util.isEmpty(event.getLocationName())) {
                    address = event.getAddress();
                }
            }
            navUrl = BackendHandler.getInstance().createMapUrl(address);
        }

        // ACTION_VIEW with the URL lets the system choose which app opens the location.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navUrl));
        getContext().startActivity(intent);
    }

    @Override
    public void handleNotification(final String type, Object... params) {
        try {
            if (type.equals("CancelServiceObs")) {
                // Removed first so the cancel observer handles exactly one result per confirmed
                // request, and the activity indicator is hidden whatever the outcome.
                ObservationCenter.getInstance().removeObserver("CancelServiceObs", this);

                SlickActivityIndicator.hideActivityIndicator();

                // No params or a null first param means success: history is reset to the dashboard
                // for the vehicle. Otherwise the first param is the error message string, logged
                // while the user sees a generic retry dialog.
                if (params == null || params.length == 0 || params[0] == null) {
                    Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, false)), Flow.Direction.BACKWARD_ANIMATE, true);
                }
                else {
                    String errorMessage = (String) params[0];
                    Log.e("Cancel service error = %s", errorMessage);
                    SlickDialog.createSlickDialog("Error", "Something went wrong cancelling service. Please try again.", "OK", null, null);
                }
            }
            else if (type.equals("CalendarAccessObs")) {
                // A true first param means calendar permission was granted, so the pending add is
                // retried and the list is redrawn so the cells can show the new event.
                if (params != null && params.length > 0 && (boolean) params[0]) {
                    addToCalendar();
                    ((OrderDetailsListAdapter) listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Always reports three rows; items and ids are placeholders because each cell reads
     * vehicleSchedule directly and uses the row index to pick what it shows.
     */
    class OrderDetailsListAdapter extends BaseAdapter {

        OrderDetailsListAdapter() {

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused as an OrderDetailsCell; a new one is created only when
            // none is given, and this view is passed as the listener for its location and calendar
            // buttons.
            OrderDetailsCell cell = (OrderDetailsCell) view;
            try {
                if (cell == null) {
                    cell = new OrderDetailsCell(MainActivity.getInstance());
                }

                cell.showOrderDetailsForVehicleSchedule(vehicleSchedule, i, ScheduleServiceReviewView.this);
            }
            catch (Exception e) {
                Log.w(e);
            }

            return cell;
        }
    }
}
