package com.evtenix.booking;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.v1.screens.ChooseAddOnsScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 17, which time: the days of the calendar, the free Bookeo slots of the chosen day by part
 * of the day, and the hold on the picked slot. Oil change slots (stubs/data/bookeo.json): two
 * hours, Monday to Thursday 8-12, 12-16, 17-19; Friday 8-16; Saturday 9-13; Sunday none.
 */
public class BookingTimeTest extends BookingRun {

    private static final String OIL_CHANGE = "41566UKFAE715F16FA4B0";

    @Test
    public void pickedSlotIsHeldForTheSummary() {
        openTimes("time-held@example.com");
        assertEquals("401 E Pratt St, Baltimore, MD 21202", text(R.id.addressLabel));
        assertEquals("Baltimore, MD", text(R.id.cityStateLabel));

        LocalDate tuesday = day(DayOfWeek.TUESDAY);
        chooseDay(tuesday);
        assertEquals(List.of("08:00 AM TO 10:00 AM", "10:00 AM TO 12:00 PM"), slots(R.id.morningGroup));
        slot(R.id.morningGroup, 1).performClick();
        run(500);
        click(R.id.viewOrderSummaryBtn);
        waitForScreen(OrderSummaryScreen.class);

        VehicleSchedule chosen = schedule().getCurrentVehicleSchedule();
        waitFor("the hold", () -> chosen.getHoldId() != null);
        assertTrue(chosen.getHoldId(), chosen.getHoldId().startsWith("HLD"));
        assertEquals(OIL_CHANGE + "_" + tuesday.format(DateTimeFormatter.BASIC_ISO_DATE) + "1000", chosen.getEventId());
        assertEquals(millis(tuesday, 10), chosen.getDateScheduled());
        assertEquals(VehicleSchedule.ScheduleStatus.dateTimeSelected.ordinal(), chosen.getStatus());
        assertEquals(millis(tuesday, 10), schedule().getVehicleScheduleService().getSelectedSlot().getStart());
    }

    /**
     * A slot belongs to the part of the day it starts in (before 12, before 17, later); a part
     * without slots shows its unavailable note, and the calendar marks each part of each day.
     */
    @Test
    public void slotsGroupByDayAndPartOfDay() {
        openTimes("time-parts@example.com");
        LocalDate monday = day(DayOfWeek.MONDAY);
        chooseDay(monday);
        assertEquals(List.of("08:00 AM TO 10:00 AM", "10:00 AM TO 12:00 PM"), slots(R.id.morningGroup));
        assertEquals(List.of("12:00 PM TO 02:00 PM", "02:00 PM TO 04:00 PM"), slots(R.id.afternoonGroup));
        assertEquals(List.of("05:00 PM TO 07:00 PM"), slots(R.id.eveningGroup));
        assertEquals(List.of(View.GONE, View.GONE, View.GONE), unavailableNotes());
        assertEquals(List.of(BLUE, BLUE, BLUE), marks(monday));

        LocalDate saturday = day(DayOfWeek.SATURDAY);
        chooseDay(saturday);
        assertEquals(List.of("09:00 AM TO 11:00 AM", "11:00 AM TO 01:00 PM"), slots(R.id.morningGroup));
        assertEquals(List.of(View.GONE, View.VISIBLE, View.VISIBLE), unavailableNotes());
        assertEquals(List.of(BLUE, GREY, GREY), marks(saturday));

        LocalDate sunday = day(DayOfWeek.SUNDAY);
        chooseDay(sunday);
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), unavailableNotes());
        assertEquals("No times available", text(R.id.morningUnavailableLabel));
        assertEquals(View.GONE, view(R.id.morningGroup).getVisibility());
        assertEquals(List.of(GREY, GREY, GREY), marks(sunday));

        click(R.id.viewOrderSummaryBtn);
        assertEquals("Select a Date & Time", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        assertTrue(screen() instanceof ChooseDateTimeScreen);
    }

    /**
     * A held slot is not offered again; picking another one gives up the earlier hold, so that
     * slot is offered again.
     */
    @Test
    public void anotherSlotReleasesTheHold() {
        openTimes("time-rehold@example.com");
        LocalDate wednesday = day(DayOfWeek.WEDNESDAY);
        chooseDay(wednesday);
        slot(R.id.afternoonGroup, 0).performClick();
        run(500);
        click(R.id.viewOrderSummaryBtn);
        waitForScreen(OrderSummaryScreen.class);
        VehicleSchedule chosen = schedule().getCurrentVehicleSchedule();
        waitFor("the hold", () -> chosen.getHoldId() != null);
        String first = chosen.getHoldId();

        timesAgain(wednesday);
        assertEquals(List.of("02:00 PM TO 04:00 PM"), slots(R.id.afternoonGroup));
        slot(R.id.eveningGroup, 0).performClick();
        run(500);
        click(R.id.viewOrderSummaryBtn);
        waitForScreen(OrderSummaryScreen.class);
        waitFor("the new hold", () -> !first.equals(chosen.getHoldId()));
        assertEquals(OIL_CHANGE + "_" + wednesday.format(DateTimeFormatter.BASIC_ISO_DATE) + "1700", chosen.getEventId());

        timesAgain(wednesday);
        assertEquals(List.of("12:00 PM TO 02:00 PM", "02:00 PM TO 04:00 PM"), slots(R.id.afternoonGroup));
        assertEquals(View.VISIBLE, view(R.id.eveningUnavailableLabel).getVisibility());
    }

    /** From the summary back to the add-ons and on to the times again (listed anew), on the day. */
    private void timesAgain(LocalDate day) {
        click(R.id.backButton);
        waitForScreen(ChooseDateTimeScreen.class);
        click(R.id.backButton);
        waitForScreen(ChooseAddOnsScreen.class);
        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);
        settle();
        chooseDay(day);
    }

    private static final int BLUE = 0xFF59B8CF;
    private static final int GREY = 0xFFCFCFCF;

    /** A typed place, the oil change's first level and no add-ons; waits for the first slots. */
    private void openTimes(String email) {
        openMap(email);
        chooseTypedPlace();
        tapRow(R.id.listView, 0);
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);
        click(R.id.addServicesBtn);
        waitForScreen(ChooseAddOnsScreen.class);
        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);
        waitFor("the slots", () -> !schedule().getVehicleScheduleService().getAvailableDays().isEmpty());
        settle();
    }

    /**
     * The weekday of the week after next (8 to 14 days ahead; each test holds slots on a day of
     * its own, and holds last ten minutes).
     */
    private static LocalDate day(DayOfWeek weekday) {
        return LocalDate.now().with(TemporalAdjusters.next(weekday)).plusWeeks(1);
    }

    private static long millis(LocalDate day, int hour) {
        return day.atTime(LocalTime.of(hour, 0)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The calendar's cell of the day (the calendar starts today). */
    private View cell(LocalDate day) {
        ViewGroup calendar = view(R.id.calendarView);
        return calendar.getChildAt((int) ChronoUnit.DAYS.between(LocalDate.now(), day));
    }

    /** Taps the day in the calendar, and lets the slots that the tap may fetch arrive. */
    private void chooseDay(LocalDate day) {
        cell(day).performClick();
        run(500);
        settle();
    }

    /** Runs the app for a second of real time: the slot requests answer and their days redraw. */
    private void settle() {
        long until = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > until);
    }

    /** The colours of the day's marks: morning, afternoon, evening. */
    private List<Integer> marks(LocalDate day) {
        ViewGroup marks = (ViewGroup) ((ViewGroup) cell(day)).getChildAt(3);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < marks.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) marks.getChildAt(i).getBackground();
            colours.add(dot.getColor().getDefaultColor());
        }
        return colours;
    }

    private RadioButton slot(int group, int index) {
        RadioButton slot = (RadioButton) this.<ViewGroup>view(group).getChildAt(index);
        assertNotNull(slot);
        return slot;
    }

    private List<String> slots(int group) {
        ViewGroup buttons = view(group);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((RadioButton) buttons.getChildAt(i)).getText().toString().replace('\n', ' '));
        }
        return texts;
    }

    private List<Integer> unavailableNotes() {
        return List.of(view(R.id.morningUnavailableLabel).getVisibility(), view(R.id.afternoonUnavailableLabel).getVisibility(),
                view(R.id.eveningUnavailableLabel).getVisibility());
    }
}
