/*
 * Robolectric tests that carry a booking from the summary to a scheduled service and then through
 * viewing, calendar entry, cancelling, vehicle removal and completion. Each test checks every
 * effect where it lands: the Stripe order, Bookeo availability, the calendar provider, the bodies
 * StandInServer records, and the screens. Each test starts with the inherited
 * userWithCardAndVehicle and bookUpToSummary, then scheduleService, and reads shared state through
 * the BackendHandler singleton. Before an action that posts to the web back end, a test counts the
 * bodies already received under that name and waits for the count to grow, so lastReceived then
 * returns that action's body. The helpers at the end read and tap the review list, grant the
 * calendar permissions, and query orders and availability.
 */
package com.evtenix.booking;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.core.util.Triple;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.VehicleScheduleSlot;
import com.evtenix.mobile.ui.v1.screens.EditVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.FeedbackScreen;
import com.evtenix.mobile.ui.v1.screens.ScheduleServiceReviewScreen;
import com.evtenix.mobile.ui.v1.screens.ServiceCompleteScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.standin.CalendarProviderStandIn;
import com.evtenix.standin.StandInServer;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.model.Order;
import com.stripe.model.OrderItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scheduling (job 17's last step), the appointment (20), cancelling it (21, and the appointment
 * side of 15) and the finished service (22).
 */
public class AppointmentTest extends BookingRun {

    /**
     * Registered anew before each test; the tests count and read the events the app writes through
     * it.
     */
    private CalendarProviderStandIn calendar;

    @Before
    public void calendarProvider() {
        calendar = Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
    }

    /**
     * SCHEDULE SERVICE: an unpaid Stripe order with the filter, the add-on and the oil-change
     * charge (the package less its included filter, in cents), the held slot booked on Bookeo, the
     * schedule confirmed and stored with its order, the web back end told; the review lists it and
     * the dashboard shows the appointment.
     */
    @Test
    public void scheduleBooksOrderSlotAndAppointment() {
        userWithCardAndVehicle("appt-schedule@example.com", "1230");
        bookUpToSummary("oil_change", "Tire Rotation", Calendar.getInstance());
        // Read before scheduling, while it is still the slot held for this booking; its times are
        // later compared with the stored schedule's.
        VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
        // Counting first means the wait below ends only on a schedule notice sent after this
        // point.
        int notices = StandInServer.received("schedule").size();
        // Captured before scheduling so the check below can tell whether the same User object
        // survives the save.
        User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
        scheduleService();
        waitFor("the web schedule notice", () -> StandInServer.received("schedule").size() > notices);
        // Saving the schedule and the order does not have the user rebuilt from the database,
        // which would leave out the new order until it loads again
        assertSame(user, BackendHandler.getInstance().getFirebaseHandler().getCurrentUser());

        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
        // The status is stored as the enum's ordinal, so the comparison uses ordinal() rather than
        // the constant.
        assertEquals(VehicleSchedule.ScheduleStatus.confirmed.ordinal(), schedule.getStatus());
        assertEquals(slot.getStart(), schedule.getStartTime());
        assertEquals(slot.getEnd(), schedule.getEndTime());
        // The slot that was free to pick is now taken in the oil-change product, so it was booked
        // on Bookeo.
        assertFalse(isFree(slot, "oil_change"));

        Order order = stripeOrder(schedule.getStripeTx());
        // "created" means the order exists but has not been paid.
        assertEquals("created", order.getStatus());
        // Each line reads parent, quantity and amount in cents. The oil-change line holds what is
        // left of the package: 5999 for a $59.99 package, less 899 for the filter and 2640 for the
        // oil, leaves 2460, written with a quantity equal to that amount.
        assertEquals(List.of("oil_filter x1 = 899", "oil_quart_blend x440 = 2640", "tire_rotation_addon x1 = 2500", "sku_oil_change x2460 = 2460"), items(order));

        // The schedule is found on the User captured before scheduling, which shows the save
        // updated that object in place.
        VehicleSchedule stored = user.getScheduleByVin(VIN, VehicleSchedule.ScheduleStatus.confirmed);
        assertEquals(schedule.getBookingId(), stored.getBookingId());
        // stored(...) reads the value at that database path, here the package name saved on the
        // schedule node.
        assertEquals("oil_change", stored("schedules/" + schedule.getScheduleId() + "/package"));
        // The order is recorded on the user under the Stripe transaction id, with the package's
        // display description.
        assertEquals("Oil Change", user.getOrderByOrderId(schedule.getStripeTx()).getServiceDesc());
        JsonObject web = lastReceived("schedule");
        assertEquals(VIN, web.getAsJsonObject("TellUsAboutYourVehicle").get("VehicleVIN").getAsString());
        // The notice's time uses the h:mm a pattern with US symbols, the same way time() formats
        // it.
        assertEquals(time(slot.getStart(), "h:mm a"), web.getAsJsonObject("AppointmentRequest").get("AppointmentTime").getAsString());
        // Packages and Maintenance are compared as their JSON array text.
        assertEquals("[501]", web.getAsJsonObject("ServiceSelection").get("Packages").toString());
        assertEquals("[310]", web.getAsJsonObject("ServiceSelection").get("Maintenance").toString());

        // Full weekday, month name, two-digit day and year, then the slot's hours as hours()
        // writes them; the dashboard's date label is expected to read the same.
        String when = time(slot.getStart(), "EEEE, MMMM dd, yyyy") + " @ " + hours(slot);
        assertEquals("Your Service is Scheduled", text(R.id.titleLabel));
        assertEquals("$87.11", text(R.id.totalAmountLabel));
        // Each row is its title, then " | " and the action text where that is visible; the third
        // row's subtitle gives the add-on count, with the add-on names on the next line.
        assertEquals(List.of("333 W Camden St, Baltimore, MD 21201 | VIEW LOCATION", when + " | ADD TO CALENDAR",
                "Oil Change | WITH one ADD-ON\nTire Rotation"), cells());

        // DONE leaves the review for the dashboard, which now offers the appointment instead of
        // the schedule button.
        click(R.id.doneButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals("UPCOMING APPOINTMENT", text(R.id.lastServiceLabel));
        assertEquals(when, text(R.id.serviceDate));
        assertEquals(View.VISIBLE, view(R.id.viewAppointmentButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.scheduleSlickButton).getVisibility());
    }

    /**
     * From the dashboard's appointment: VIEW LOCATION opens the place in maps; ADD TO CALENDAR asks
     * for the calendar, then writes the event (beside the user's own at that hour) and offers
     * VIEW IN CALENDAR, which opens the day.
     */
    @Test
    public void appointmentOpensMapsAndGoesInCalendar() {
        userWithCardAndVehicle("appt-calendar@example.com", "1230");
        bookUpToSummary("oil_change", null, Calendar.getInstance());
        scheduleService();
        click(R.id.doneButton);
        waitForScreen(VehicleDashboardScreen.class);
        // The review reopened from the dashboard's appointment button, not the one shown straight
        // after scheduling, is the one these taps act on.
        click(R.id.viewAppointmentButton);
        waitForScreen(ScheduleServiceReviewScreen.class);
        // The stored schedule supplies the times that the calendar event and the day link are
        // checked against.
        VehicleSchedule schedule = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser()
                .getScheduleByVin(VIN, VehicleSchedule.ScheduleStatus.confirmed);

        // On a device whose language writes decimal commas
        Locale locale = Locale.getDefault();
        // Set only around the tap and restored straight after, so the test's later formatting runs
        // under the original default.
        Locale.setDefault(Locale.GERMANY);
        tapCell(0);
        Locale.setDefault(locale);
        // Robolectric records started activities instead of launching them; getNextStartedActivity
        // takes the oldest one recorded.
        Intent maps = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The coordinates keep points and six decimal places even under the German default, where
        // String.format with the default locale would write commas.
        assertEquals("https://maps.google.com/maps?q=39.283900,-76.621700", maps.getDataString());

        // The user's own event in the same hours is not the appointment
        ContentValues own = new ContentValues();
        own.put(CalendarContract.Events.TITLE, "Dentist");
        // The user's event starts at the appointment's scheduled time and lasts an hour, so it
        // overlaps the slot.
        own.put(CalendarContract.Events.DTSTART, schedule.getDateScheduled());
        own.put(CalendarContract.Events.DTEND, schedule.getDateScheduled() + TimeUnit.HOURS.toMillis(1));
        own.put(CalendarContract.Events.CALENDAR_ID, 1);
        own.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        // Inserted through the activity's resolver, so it lands in the registered provider and
        // counts as its first event.
        activity().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, own);

        tapCell(1);
        // The first tap only asks for both calendar permissions; nothing is written yet, so the
        // count stays at the user's one event.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), List.of(asked.requestedPermissions));
        assertEquals(1, calendar.events().size());
        // Granting runs the permission callback, after which the app writes the event and shows
        // the confirmation dialog.
        grantCalendar(asked);
        assertEquals("Your appointment was added to your calendar", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        // Two events now: the user's and the app's.
        assertEquals(2, calendar.events().size());
        // Index 1 is expected to hold the app's event, inserted after the user's.
        ContentValues event = new ArrayList<>(calendar.events().values()).get(1);
        assertEquals("Slick On-Demand Service for your 2015 Honda Accord @ 333 W Camden St, Baltimore, MD 21201",
                event.getAsString(CalendarContract.Events.TITLE));
        // The event starts at the schedule's scheduled date and ends at its end time, both in
        // epoch milliseconds.
        assertEquals(schedule.getDateScheduled(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(schedule.getEndTime(), (long) event.getAsLong(CalendarContract.Events.DTEND));
        // Once the event is added, the row's action switches to opening the calendar.
        assertTrue(cells().get(1).endsWith(" | VIEW IN CALENDAR"));

        // The second tap opens the calendar at the start time instead of inserting again, so the
        // count stays at two.
        tapCell(1);
        Intent day = shadowOf(activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, day.getAction());
        // The data URI is the calendar provider's time path followed by the start in milliseconds.
        assertEquals("content://com.android.calendar/time/" + schedule.getDateScheduled(), day.getDataString());
        assertEquals(2, calendar.events().size());
    }

    /**
     * CANCEL SERVICE, confirmed: the unpaid order is cancelled on Stripe, the slot freed on Bookeo,
     * the calendar event removed, the web back end told; the dashboard shows no appointment.
     */
    @Test
    public void cancelUndoesOrderBookingAndEvent() {
        userWithCardAndVehicle("appt-cancel@example.com", "1230");
        bookUpToSummary("oil_change", null, Calendar.getInstance());
        scheduleService();
        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
        VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
        // Adding the event first lets the test see cancel remove it; row 1 is the time row on the
        // review shown right after scheduling.
        tapCell(1);
        grantCalendar(shadowOf(activity()).getLastRequestedPermission());
        clickInDialog(R.id.primaryButton);
        // Only the app's event exists, so an empty provider afterwards shows that cancel deleted
        // it.
        assertEquals(1, calendar.events().size());

        int notices = StandInServer.received("cancel").size();
        // Cancel asks for confirmation first; the dialog's primary button goes ahead.
        click(R.id.cancelButton);
        assertEquals("Are you sure you want to cancel your service?", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(VehicleDashboardScreen.class);
        waitFor("the web cancel notice", () -> StandInServer.received("cancel").size() > notices);

        // Stripe spells the status with one L.
        assertEquals("canceled", stripeOrder(schedule.getStripeTx()).getStatus());
        // The slot that was taken after scheduling is free again in the oil-change product.
        assertTrue(isFree(slot, "oil_change"));
        assertTrue(calendar.events().isEmpty());
        JsonObject web = lastReceived("cancel");
        // The cancel body names the schedule by its id and the vehicle by its VIN.
        assertEquals(schedule.getScheduleId(), web.get("schedule_id").getAsString());
        assertEquals(VIN, web.get("vin").getAsString());
        // No confirmed schedule for the VIN remains on the current user.
        assertNull(BackendHandler.getInstance().getFirebaseHandler().getCurrentUser()
                .getScheduleByVin(VIN, VehicleSchedule.ScheduleStatus.confirmed));
        // The dashboard's date reads NONE and the schedule button is back, the reverse of the
        // state after scheduling.
        assertEquals("NONE", text(R.id.serviceDate));
        assertEquals(View.VISIBLE, view(R.id.scheduleSlickButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.viewAppointmentButton).getVisibility());
    }

    /** Removing the vehicle (EditVehicle, DELETE VEHICLE) cancels its appointment the same way. */
    @Test
    public void removingVehicleCancelsItsAppointment() {
        userWithCardAndVehicle("appt-remove@example.com", "1230");
        bookUpToSummary("oil_change", null, Calendar.getInstance());
        scheduleService();
        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
        VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
        // The vehicle is edited from the dashboard, so DONE leaves the review first.
        click(R.id.doneButton);
        waitForScreen(VehicleDashboardScreen.class);

        click(R.id.editButton);
        waitForScreen(EditVehicleScreen.class);
        int notices = StandInServer.received("cancel").size();
        // DELETE VEHICLE asks for confirmation; after it, the app ends on the welcome screen.
        click(R.id.deleteVehicleButton);
        clickInDialog(R.id.primaryButton);
        waitForScreen(WelcomeScreen.class);
        waitFor("the web cancel notice", () -> StandInServer.received("cancel").size() > notices);

        // The effects match cancelling from the review: the order is cancelled, the slot freed,
        // and a cancel body names the VIN and the schedule.
        assertEquals("canceled", stripeOrder(schedule.getStripeTx()).getStatus());
        assertTrue(isFree(slot, "oil_change"));
        assertEquals(VIN, lastReceived("cancel").get("vin").getAsString());
        assertEquals(schedule.getScheduleId(), lastReceived("cancel").get("schedule_id").getAsString());
    }

    /**
     * A detailing booked with the oil-change add-on: the order carries the add-on as an oil change,
     * the schedule is kept as an oil change but booked in the detailing product, and cancelling
     * frees the detailing slot.
     */
    @Test
    public void detailingWithOilChangeAddonCancels() {
        userWithCardAndVehicle("appt-detailing@example.com", "1230");
        bookUpToSummary("detailing", "Add an Oil Change", Calendar.getInstance());
        scheduleService();
        VehicleSchedule schedule = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule();
        VehicleScheduleSlot slot = BackendHandler.getInstance().getScheduleHandler().getVehicleScheduleService().getSelectedSlot();
        // The schedule's package is the add-on's oil change, not the detailing that was chosen.
        assertEquals("oil_change", schedule.getPackageName());
        // The slot is taken in the detailing product, so availability is queried with the
        // detailing keys. In the order checked next, 6999 for the add-on less 899 for the filter
        // and 3520 for the oil leaves the 2580 on the oil-change line.
        assertFalse(isFree(slot, "detailing"));
        // The add-on's oil change ($69.99) goes in as the included filter plus the rest in cents
        assertEquals(List.of("oil_filter x1 = 899", "oil_quart x440 = 3520", "sku_detailing_exterior x1 = 4999", "sku_oil_change x2580 = 2580"),
                items(stripeOrder(schedule.getStripeTx())));

        click(R.id.cancelButton);
        clickInDialog(R.id.primaryButton);
        waitForScreen(VehicleDashboardScreen.class);
        // The slot is freed in the detailing product, where it was booked, even though the
        // schedule names the oil change.
        assertTrue(isFree(slot, "detailing"));
        assertEquals("canceled", stripeOrder(schedule.getStripeTx()).getStatus());
    }

    /**
     * The business marks the service completed: the next time the app opens, the dashboard brings
     * up ServiceComplete, whose summary is the review in completed mode and whose report-an-issue
     * opens Feedback; four stars and a comment reach the web back end, and DONE leaves the
     * dashboard with no appointment.
     */
    @Test
    public void finishedServiceIsRatedAndDismissed() {
        userWithCardAndVehicle("appt-complete@example.com", "1230");
        bookUpToSummary("oil_change", "Tire Rotation", Calendar.getInstance());
        scheduleService();
        String scheduleId = BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getScheduleId();
        click(R.id.doneButton);
        waitForScreen(VehicleDashboardScreen.class);

        // Writing the completed ordinal straight to the schedule's status node acts as the
        // business finishing the service.
        FirebaseDatabase.getInstance().getReference("schedules").child(scheduleId).child("status")
                .setValue(VehicleSchedule.ScheduleStatus.completed.ordinal());
        // Restarting makes the app load the schedule again with its new status; the dashboard then
        // moves on to ServiceComplete.
        restart();
        waitForScreen(ServiceCompleteScreen.class);
        assertEquals("Your Service is Complete", text(R.id.titleLabel));
        assertEquals("You'll see a charge from \"Acme Motor Care\" in the amount of $87.11", text(R.id.priceLabel));

        // The summary reopens the review in completed mode: there is no cancel button, and the
        // time row offers no calendar action.
        click(R.id.summaryButton);
        waitForScreen(ScheduleServiceReviewScreen.class);
        assertEquals("Your Service Summary", text(R.id.titleLabel));
        assertEquals(View.INVISIBLE, view(R.id.cancelButton).getVisibility());
        assertEquals("Oil Change | WITH one ADD-ON\nTire Rotation", cells().get(2));
        assertFalse(cells().get(1).contains("CALENDAR"));
        // DONE from the summary returns to ServiceComplete, not to the dashboard.
        click(R.id.doneButton);
        waitForScreen(ServiceCompleteScreen.class);

        click(R.id.feedbackButton);
        waitForScreen(FeedbackScreen.class);
        // The menu button leaves Feedback and returns to ServiceComplete.
        click(R.id.menuButton);
        waitForScreen(ServiceCompleteScreen.class);

        click(R.id.starFour);
        type(R.id.feedbackInput, "Quick and tidy");
        // The label counts down from 80: "Quick and tidy" is 14 characters, which leaves 66.
        assertEquals("66 characters left", text(R.id.charLimitLabel));
        // Counted before DONE, so the wait ends on this feedback.
        int feedbacks = StandInServer.received("feedback").size();
        click(R.id.doneButton);
        waitForScreen(VehicleDashboardScreen.class);
        waitFor("the feedback", () -> StandInServer.received("feedback").size() > feedbacks);
        JsonObject feedback = lastReceived("feedback");
        assertEquals("review", feedback.get("category").getAsString());
        // The fourth star gives a rating of 4.0, compared exactly.
        assertEquals(4.0, feedback.get("rating").getAsDouble(), 0.0);
        assertEquals("Quick and tidy", feedback.get("message").getAsString());
        assertEquals(scheduleId, feedback.get("scheduleId").getAsString());
        // Rating and dismissing set the schedule's status to none, which the dashboard shows as no
        // appointment.
        assertEquals(VehicleSchedule.ScheduleStatus.none.ordinal(),
                BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getSchedules().get(scheduleId).getStatus());
        assertEquals("NONE", text(R.id.serviceDate));
        assertEquals(View.VISIBLE, view(R.id.scheduleSlickButton).getVisibility());
    }

    // region helpers

    private Activity activity() {
        // The activity held by the inherited controller, used for shadows, the content resolver
        // and the permission callback.
        return controller.get();
    }

    /** SCHEDULE SERVICE on the summary; ends on the review once the order is placed. */
    private void scheduleService() {
        click(R.id.scheduleSlickButton);
        waitForScreen(ScheduleServiceReviewScreen.class);
    }

    /** The user allows the calendar in the system's permission prompt. */
    private void grantCalendar(ShadowActivity.PermissionsRequest asked) {
        // The permissions are granted on the application's shadow. The activity's callback is then
        // called directly with the request's own code and one PERMISSION_GRANTED for each
        // requested permission, the reply the system would give. run(500) lets the work that
        // follows settle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        activity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        run(500);
    }

    /** The review's rows as shown: "title | action". */
    private List<String> cells() {
        // Each row is built from the adapter with no view to reuse, so rows off screen are read
        // too; the subtitle is joined only when it is visible.
        ListView list = view(R.id.listView);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View cell = list.getAdapter().getView(i, null, list);
            TextView subtitle = cell.findViewById(R.id.subTitleLabel);
            cells.add(((TextView) cell.findViewById(R.id.titleLabel)).getText()
                    + (subtitle.getVisibility() == View.VISIBLE ? " | " + subtitle.getText() : ""));
        }
        return cells;
    }

    /** Taps the action text of the review's row. */
    private void tapCell(int row) {
        // ListView keeps children only for visible rows. So the row is scrolled into view, laid
        // out during run(100), then found at its offset from the first visible position. The click
        // goes to the subtitle, the action text, not to the row.
        ListView list = view(R.id.listView);
        list.setSelection(row);
        run(100);
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.subTitleLabel).performClick();
        run(500);
    }

    private static String time(long ms, String pattern) {
        // Locale.US keeps month names, weekdays and AM/PM in English whatever the default locale
        // is, which one test changes.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /** "9 AM-11 AM", as the app writes a slot. */
    private static String hours(VehicleScheduleSlot slot) {
        // For example, 9:00 AM and 11:00 AM give "9:00 AM-11:00 AM", and removing ":00" leaves "9
        // AM-11 AM"; other minutes such as ":30" stay.
        return (time(slot.getStart(), "h:mm a") + "-" + time(slot.getEnd(), "h:mm a")).replace(":00", "");
    }

    /** The order on the Stripe stand-in. */
    private static Order stripeOrder(String id) {
        // Checked exceptions from the Stripe call become AssertionError, so the test fails with
        // the cause attached.
        try {
            return Order.retrieve(id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The order's lines as "parent xquantity = amount". */
    private static List<String> items(Order order) {
        List<String> items = new ArrayList<>();
        for (OrderItem item : order.getItems()) {
            items.add(item.getParent() + " x" + item.getQuantity() + " = " + item.getAmount());
        }
        return items;
    }

    /** Whether Bookeo lists the slot as free in the package's product. */
    private boolean isFree(VehicleScheduleSlot slot, String packageName) {
        // The triple holds the package's Bookeo keys: first is the API key, second the product id
        // and third the secret key, as the URL below uses them.
        Triple<String, String, String> keys = BackendHandler.getInstance().getFirebaseHandler().getConfig().getBookeoAPIKey(packageName);
        // The pattern writes ISO 8601 times with the zone offset, the form the availability query
        // takes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        try {
            // The window opens one minute before the slot's start, so the start lies inside it
            // rather than on its edge, and closes at the slot's end.
            URL url = new URL(server.url() + "/bookeo/availability/slots?apiKey=" + keys.first()
                    + "&secretKey=" + keys.third() + "&productId=" + keys.second()
                    + "&startTime=" + URLEncoder.encode(format.format(new Date(slot.getStart() - TimeUnit.MINUTES.toMillis(1))), "UTF-8")
                    + "&endTime=" + URLEncoder.encode(format.format(new Date(slot.getEnd())), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Any reply other than 200 fails the test.
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                JsonArray free = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("data");
                // The slot counts as free only when an entry in data carries its event id; an
                // empty list gives false.
                for (JsonElement each : free) {
                    if (each.getAsJsonObject().get("eventId").getAsString().equals(slot.getEventId())) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            // Network and parse failures fail the test with their cause.
            throw new AssertionError(e);
        }
    }

    private static JsonObject lastReceived(String name) {
        List<String> bodies = StandInServer.received(name);
        assertFalse("nothing received under " + name, bodies.isEmpty());
        // The newest body under the name, parsed as a JSON object; an empty list fails with a
        // message naming the endpoint.
        return JsonParser.parseString(bodies.get(bodies.size() - 1)).getAsJsonObject();
    }

    // endregion
}
