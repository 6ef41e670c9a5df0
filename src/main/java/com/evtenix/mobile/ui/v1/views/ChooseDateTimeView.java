/*
 * Shows a strip of dates and three time-of-day slot lists so a user can pick a service slot, then
 * moves on to the order summary. On attach it binds views, registers for the
 * "refresh_bookeo_observer" notification and fills the screen once. That fill clears any earlier
 * slot choice, requests slots, shows the address and builds a HorizontalCalendar whose markers
 * come from getCalendarEvents. Picking a date rebuilds the radio buttons from the schedule
 * service's available-days map, and asks for more data when the date nears dataLoadedTillDate.
 * Each refresh notification moves that marker a month on and redraws. handleOnCheck makes the
 * three radio groups act as a single choice, and viewOrderSummary reads that choice back from the
 * checked button's tag.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.core.util.ViewReSizer;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.model.local.VehicleScheduleDay;
import com.evtenix.mobile.model.local.VehicleScheduleSlot;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CustomRadioGroup;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoRelativeLayout;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ChooseDateTimeView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {

    @Bind(R.id.morningGroup)
    CustomRadioGroup morningGroup;

    @Bind(R.id.afternoonGroup)
    CustomRadioGroup afternoonGroup;

    @Bind(R.id.eveningGroup)
    CustomRadioGroup eveningGroup;

    @Bind(R.id.morningLabel)
    TextView morningLabel;

    @Bind(R.id.afternoonLabel)
    TextView afternoonLabel;

    @Bind(R.id.eveningLabel)
    TextView eveningLabel;

    @Bind(R.id.morningUnavailableLabel)
    TextView morningUnavailableLabel;

    @Bind(R.id.afternoonUnavailableLabel)
    TextView afternoonUnavailableLabel;

    @Bind(R.id.eveningUnavailableLabel)
    TextView eveningUnavailableLabel;

    @Bind(R.id.viewOrderSummaryBtn)
    Button viewOrderSummaryBtn;

    @Bind(R.id.mapImage)
    ImageView mapImage;

    @Bind(R.id.addressLabel)
    TextView addressLabel;

    @Bind(R.id.cityStateLabel)
    TextView cityStateLabel;

    /**
     * Its resizing is switched off in onDetachedFromWindow.
     */
    ViewReSizer resizer = new ViewReSizer();

    /**
     * Stops viewsPopulated from repeating its requests and calendar setup when the same instance
     * is attached again; nothing resets it to false.
     */
    private boolean populated = false;
    /**
     * Reused for every save: onSaveInstanceState stores the superclass state in it under the class
     * name, and onRestoreInstanceState reads it back by that key.
     */
    Bundle bundle = new Bundle();
    /**
     * While false, handleOnCheck skips its clearing logic; every call to handleOnCheck sets it
     * back to true 200 ms later.
     */
    private boolean isChecking = true;
    /**
     * Holds the id found by the last getSelectedSlot call, or -1 when no button is checked.
     */
    private int checkedId = -1;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Date whose slots are shown. It is null until the first setUpTimeSlots, so that first call
     * keeps whatever slot the service already holds.
     */
    private Calendar currentSelectedDate = null;

    public ChooseDateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the framework call onSaveInstanceState for this view, which also needs a view id
        // for its state to be stored.
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here rather than in onFinishInflate means each attach rebinds the views that
        // onDetachedFromWindow unbinds.
        ButterKnife.bind(this);

        // In the layout editor it stops after binding and skips every backend call.
        if (isInEditMode())
            return;

        ChooseDateTimeScreen screen = Path.get(getContext());

        // The marker starts at the current time on every attach; refreshData uses it as the start
        // of the slot request.
        dataLoadedTillDate = Calendar.getInstance();

        // Registered before viewsPopulated sends the first request, so that request's reply
        // reaches handleNotification.
        ObservationCenter.getInstance().addObserver("refresh_bookeo_observer", this);

        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes onAttachedToWindow: it unregisters the observer before unbinding, so no
        // notification arrives after the bound views are nulled.
        super.onDetachedFromWindow();
        resizer.deActivateResizing();

        ObservationCenter.getInstance().removeObserver("refresh_bookeo_observer", this);

        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("Vehicle name view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        // The superclass state is wrapped in the shared bundle under the class name, the key
        // onRestoreInstanceState looks for.
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        // Any exception is logged and ends the remaining setup, while populated stays true, so a
        // later attach does not retry.
        try {
            if (populated)
                return;
            populated = true;

            // Clearing the stored slot first means addCellToRadioGroup pre-checks nothing on a
            // fresh visit.
            BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().setSelectedSlot(null);

            // The initial load also sends the schedule's requested date.
            refreshData(true);

            VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
            if (!Util.isEmpty(schedule.getAddressImage())) {
                // resize(320, 0) scales to a width of 320 and derives the height from the aspect
                // ratio; the static map placeholder shows until the image loads.
                Picasso.get().load(schedule.getAddressImage())
                        .noFade()
                        .resize(320,0)
                        .placeholder(R.drawable.staticmap)
                        .into(mapImage);
            }

            String city = schedule.getCity();
            String state = schedule.getState();
            String zip = schedule.getZip();

            addressLabel.setText(schedule.getAddress());
            cityStateLabel.setText(String.format("%s, %s", city, state));

            BackendHandler.getInstance().getTaxjarHandler().getTaxRate(zip, null);

            // A selected shop with a title swaps the street address for the shop's location name;
            // the city and state line is kept.
            SlickEvent shop = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop();
            if (shop != null && !Util.isEmpty(shop.getTitle())) {
                addressLabel.setText(shop.getLocationName() );
            }

            // Empties the slot groups and dims the section labels before the calendar is built;
            // buttons appear only once setUpTimeSlots runs for a date.
            resetView();
            setUpCalenderView();

            BackendHandler.getInstance().getFirebaseHandler().getConfig();

            SpannableString nextStepText = new SpannableString("NEXT\nVIEW ORDER SUMMARY");
            // The span covers characters 0 to 4, the word "NEXT", drawing it at 70% of the text
            // size above the main label.
            nextStepText.setSpan(new RelativeSizeSpan(0.7f), 0,4, 0);
            // Caps are turned off before the styled text is set, so the text is shown exactly as
            // written.
            viewOrderSummaryBtn.setAllCaps(false);
            viewOrderSummaryBtn.setText(nextStepText);
        }catch (Exception ex) {
            Log.w(ex);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the bundle built by onSaveInstanceState; any other Parcelable reaches the
        // superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Child views are neither saved nor restored, so a checked radio button comes back only
        // through the service's selected slot in addCellToRadioGroup.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public void onViewAdded() {

    }

    @Override
    public void onViewRemoved() {

    }

    @Override
    public Flow.Direction getFlowEnterDirection() { return Flow.Direction.ADD_LEFT_IN_ANIMATE; }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @OnClick(R.id.backButton)
    public void back() {
        // Uses the same removal direction that getFlowBackDirection reports.
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }
    @Override
    public boolean removeOnBackPressed() {
        return true;
    }

    @Override
    public void handleNotification(String notif, Object... arguments) {
        try {
            // Handles the reply to refreshData: the loaded range moves one month on, the slot
            // lists are redrawn from the new data, and the calendar repaints its markers through
            // getCalendarEvents.
            if (notif.equals("refresh_bookeo_observer")) {

                // For example, a marker at the first of one month becomes the first of the next;
                // onDateSelected compares picked dates against this value.
                dataLoadedTillDate.add(Calendar.MONTH, 1);
                VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
                // With a slot already chosen, the calendar moves to that slot's day. Otherwise the
                // lists for the currently selected day are rebuilt.
                if (slot != null) {
                    Calendar slotDate = Calendar.getInstance();
                    slotDate.setTimeInMillis(slot.getStart());
                    horizontalCalendar.selectDate(slotDate, true);
                } else
                    setUpTimeSlots(horizontalCalendar.getSelectedDate());


                horizontalCalendar.refresh();
            }
        }catch (Exception ex) {
            Log.w(ex);
        }
    }

    /**
     * Leaves every group empty and every section label styled as unavailable; populateTimeSlots
     * then restyles the sections that have slots.
     */
    private void resetView() {
        clearRadioGroup(morningGroup);
        clearRadioGroup(afternoonGroup);
        clearRadioGroup(eveningGroup);

        morningLabel.setTextAppearance(getContext(), R.style.TimeSectionUnavailable);
        afternoonLabel.setTextAppearance(getContext(), R.style.TimeSectionUnavailable);
        eveningLabel.setTextAppearance(getContext(), R.style.TimeSectionUnavailable);
    }

    private HorizontalCalendar horizontalCalendar;
    private Calendar dataLoadedTillDate;
    /**
     * The calendar spans today to six months ahead and shows seven dates at a time. Each date's
     * markers come from getCalendarEvents, and the starting selection is the schedule's requested
     * date.
     */
    private void setUpCalenderView() {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 6);

        long requestedDate = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getDateScheduled();
        Calendar defaultSelectedDate = Calendar.getInstance();
        // A stored value of 0 or less means no date was requested, so today stays selected.
        if (requestedDate > 0) {
            defaultSelectedDate.setTimeInMillis(requestedDate);
        }


        horizontalCalendar = new HorizontalCalendar.Builder(findViewById(R.id.customView), R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(7)
                .configure()
                .formatTopText("MMM")
                .formatMiddleText("d")
                .formatBottomText("EEE")
                .showTopText(true)
                .showBottomText(true)
                .sizeMiddleText(30)
                .sizeBottomText(20)
                .textColor(Color.rgb(57,57,57), Color.WHITE)
                .colorTextMiddle(Color.rgb(57,57,57), Color.WHITE)
                .selectedDateBackground(getResources().getDrawable(R.drawable.calender_selected_item))
                .defaultDateBackground(getResources().getDrawable(R.drawable.calender_unselected_item))
                .end()
                .defaultSelectedDate(defaultSelectedDate)
                .addEvents((date)-> {
                    return getCalendarEvents(date);
                })
                .build();

        android.util.Log.i("Default Date", DateFormat.format("EEE, MMM d, yyyy", defaultSelectedDate).toString());
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                android.util.Log.i("onDateSelected", DateFormat.format("EEE, MMM d, yyyy", date).toString() + " - Position = " + position);
                // The lists are redrawn from the data already loaded before any further request is
                // made.
                setUpTimeSlots(date);
                // Days between the picked day and the loaded-till marker. For example, loaded till
                // May 1 and picking April 26 gives 5, which is under 7, so more slots are requested.
                int days = (int) Math.round((dataLoadedTillDate.getTimeInMillis() - date.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));

                // Load more slots when the selection gets close to the end of the loaded range
                if (days < 7) {
                    // Follow-up loads send 0 for the requested date and rely on dataLoadedTillDate
                    // for the range start.
                    refreshData(false);
                }
            }
        });
    }

    /**
     * Asks for available slots for the current order's package, starting at dataLoadedTillDate.
     * The reply comes back as the refresh_bookeo_observer notification that handleNotification
     * processes.
     */
    private void refreshData(boolean isInitialLoad) {
        BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().setAvailableStartDate(dataLoadedTillDate.getTimeInMillis());
        String packageName = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPackageName();

        BackendHandler.getInstance().getBookeoHandler().refreshAvailableSlots(
                packageName,
                isInitialLoad ? BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getDateScheduled() : 0,
                "refresh_bookeo_observer");
    }

    /**
     * Always returns three markers: morning, afternoon and evening, in that order. Each one uses
     * the available color when its period has at least one slot and the unavailable color
     * otherwise.
     */
    private List<CalendarEvent> getCalendarEvents(final Calendar date) {
        List<CalendarEvent> events = new ArrayList<>();
        try {
            HashMap<String, VehicleScheduleDay> map = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getAvailableDays();
            // The key uses the same yyyy-MM-dd form that setUpTimeSlots uses, so both read the
            // same day entry.
            String id = Util.unixTimeToDateString(date.getTimeInMillis(), "yyyy-MM-dd", TimeUnit.MILLISECONDS);

            if (!Util.isEmpty(map) && map.containsKey(id)) {
                VehicleScheduleDay day = map.get(id);

                // A day present in the map but null or with a null or empty list gets the
                // unavailable marker for that period.
                if (day == null || day.getMorning() == null || day.getMorning().size() <= 0)
                    events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
                else
                    events.add(new CalendarEvent(Color.rgb(89,184,207), "event"));

                if (day == null || day.getAfternoon() == null || day.getAfternoon().size() <= 0)
                    events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
                else
                    events.add(new CalendarEvent(Color.rgb(89,184,207), "event"));

                if (day == null || day.getEvening() == null || day.getEvening().size() <= 0)
                    events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
                else
                    events.add(new CalendarEvent(Color.rgb(89,184,207), "event"));

                return events;
            }
        }catch (Exception ex) {
            Log.w(ex);
        }
        // An empty map, a date missing from the map, or any exception all give three unavailable
        // markers.
        events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
        events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
        events.add(new CalendarEvent(Color.rgb(207,207,207), "event"));
        return events;
    }

    private void setUpTimeSlots(Calendar selectedDate) {
        // Moving to a different day drops the stored slot, so nothing on the new day is
        // pre-checked. Redrawing the same Calendar value keeps it.
        if (currentSelectedDate != null && !currentSelectedDate.equals(selectedDate))
            BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().setSelectedSlot(null);

        resetView();
        HashMap<String, VehicleScheduleDay> map = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getAvailableDays();
        String id = Util.unixTimeToDateString(selectedDate.getTimeInMillis(), "yyyy-MM-dd", TimeUnit.MILLISECONDS);

        // With no data loaded yet the groups stay empty and the labels stay dimmed.
        if (Util.isEmpty(map))
            return;

        // A day missing from the map leaves all three lists empty, so every section shows its
        // unavailable label.
        VehicleScheduleDay day = map.get(id);
        ArrayList<VehicleScheduleSlot> morning = new ArrayList<>();
        ArrayList<VehicleScheduleSlot> afternoon = new ArrayList<>();
        ArrayList<VehicleScheduleSlot> evening = new ArrayList<>();

        if (day != null && day.getMorning() != null)
            morning = day.getMorning();

        if (day != null && day.getAfternoon() != null)
            afternoon = day.getAfternoon();

        if (day != null && day.getEvening() != null)
            evening = day.getEvening();

        populateTimeSlots(morning, morningGroup, morningLabel, morningUnavailableLabel);
        populateTimeSlots(afternoon, afternoonGroup, afternoonLabel, afternoonUnavailableLabel);
        populateTimeSlots(evening, eveningGroup, eveningLabel, eveningUnavailableLabel);

        // The listeners are set again on every redraw; each one passes the group and the checked
        // id to handleOnCheck.
        morningGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            handleOnCheck(radioGroup, i);
        });
        afternoonGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            handleOnCheck(radioGroup, i);
        });
        eveningGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            handleOnCheck(radioGroup, i);
        });

        // Recorded last, so the comparison at the top of the next call sees the day drawn here.
        currentSelectedDate = selectedDate;
    }

    // Keeps a single selection across the three groups; clearing checks re-enters here, so it is gated briefly
    private void handleOnCheck(RadioGroup group, int i)  {
        // i is -1 when a group is cleared, so the clearCheck calls below never start another
        // round. The flag also blocks checks that arrive during the 200 ms window.
        if (i != -1 && isChecking) {
            isChecking = false;
            if (group != morningGroup)
                morningGroup.clearCheck();
            if (group != afternoonGroup)
                afternoonGroup.clearCheck();
            if (group != eveningGroup)
                eveningGroup.clearCheck();
        }

        // Every call, including the skipped ones, schedules the reset, so the gate reopens 200 ms
        // after any check event.
        postDelayed(() -> isChecking = true, 200);
    }

    /**
     * Takes the first checked id in morning, afternoon and evening order; handleOnCheck keeps at
     * most one checked. The slot comes from the tag set in addCellToRadioGroup.
     */
    private VehicleScheduleSlot getSelectedSlot() {
        checkedId = morningGroup.getCheckedRadioButtonId() != -1 ? morningGroup.getCheckedRadioButtonId() :
                afternoonGroup.getCheckedRadioButtonId() != -1 ? afternoonGroup.getCheckedRadioButtonId() : eveningGroup.getCheckedRadioButtonId();

        if (checkedId != -1) {
            RadioButton button = findViewById(checkedId);
            if (button != null) {
                return (VehicleScheduleSlot) button.getTag();
            }
        }
        return null;
    }

    private void  addCellToRadioGroup(CustomRadioGroup radioGroup, VehicleScheduleSlot slot) {

        RadioButton cellView = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.v1_time_button_layout, radioGroup, false);
        // A fresh unique id lets the RadioGroup track the check and lets getSelectedSlot find the
        // button with findViewById.
        cellView.setId(View.generateViewId());

        String start = Util.unixTimeToDateString(slot.getStart(), "hh:mm a", TimeUnit.MILLISECONDS);
        String end = Util.unixTimeToDateString(slot.getEnd(), "hh:mm a", TimeUnit.MILLISECONDS);
        // Shows both times in 12-hour form, with TO between them on separate lines.
        cellView.setText(String.format(Locale.ENGLISH, "%s\nTO\n%s", start, end));
        cellView.setTypeface(Typeface.createFromAsset(getContext().getAssets(),  "bebasneue_bold.ttf"));

        cellView.setTag(slot);
        // The button is added to the group before it may be checked, so the group sees that check.
        radioGroup.addView(cellView);

        VehicleScheduleSlot scheduleSlot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();

        // Slots are matched by start time rather than by object, so a stored slot is checked again
        // after fresh slot objects arrive.
        if (scheduleSlot != null && scheduleSlot.getStart() == slot.getStart()) {
            cellView.setChecked(true);
        }
    }

    private void clearRadioGroup(CustomRadioGroup radioGroup) {
        // The group is null after ButterKnife.unbind.
        if (radioGroup == null)
            return;

         int size = radioGroup.getChildCount();
         // Removes children from the last index down, so each removal leaves the remaining indexes
         // valid.
         while(size > 0) {
             radioGroup.removeViewAt(--size);
         }
    }

    /**
     * A non-empty list shows the group with one button per slot and hides the unavailable label. A
     * null or empty list hides the group and shows that label instead.
     */
    private void populateTimeSlots(ArrayList<VehicleScheduleSlot> slots, CustomRadioGroup group, TextView label, TextView unavailableLabel) {
        if (slots != null && slots.size() > 0) {
            label.setTextAppearance(getContext(), R.style.TimeSectionAvailable);
            group.setVisibility(VISIBLE);
            unavailableLabel.setVisibility(GONE);

            for (int i = 0; i < slots.size(); i++) {
                addCellToRadioGroup(group, slots.get(i));
            }
        } else {
            group.setVisibility(GONE);
            unavailableLabel.setVisibility(VISIBLE);
            label.setTextAppearance(getContext(), R.style.TimeSectionUnavailable);
        }
    }

    @OnClick(R.id.viewOrderSummaryBtn)
    public void viewOrderSummary() {
        // With nothing checked, a dialog asks for a choice and nothing is saved or sent.
        VehicleScheduleSlot selectedSlot = getSelectedSlot();
        if (selectedSlot == null) {
            SlickDialog.createSlickDialog("Select a Date & Time", "Please select a date and time for service.", "OK", null, null);
            return;
        }
        Log.e("Selected time: " + selectedSlot.getStart());
        // Order after a choice: the slot is saved, the schedule is marked as date-and-time
        // selected, a hold is placed for the package, and then the order summary opens.
        BackendHandler.getInstance().getScheduleHandler().saveSelectedSlot(selectedSlot);

        BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().setStatus(VehicleSchedule.ScheduleStatus.dateTimeSelected.ordinal());
        BackendHandler.getInstance().getBookeoHandler().addHold(BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPackageName());

        // Navigation takes its Flow from the MainActivity instance, not from this view's context.
        Flow.get(MainActivity.getInstance()).set(new OrderSummaryScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.closeButton)
    public void close() {
        // Replaces the whole history with a single dashboard screen for the current schedule's
        // VIN, so going back does not return here.
        Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getVin(), false, true)),
                Flow.Direction.BACKWARD_ANIMATE, true);
    }
}
