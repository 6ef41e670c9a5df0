package com.evtenix.garage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.evtenix.AppRun;
import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.FirebaseHandler;
import com.evtenix.mobile.model.database.Order;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.subviews.PagerContainer;
import com.evtenix.mobile.ui.v1.screens.EditSpecScreen;
import com.evtenix.mobile.ui.v1.screens.ServiceCompleteScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The garage: the logged-in start (job 2), swiping the dashboard (10), the report (16), the deep link and push. */
public class DashboardTest extends AppRun {
    static final String HONDA = "1HGCR2F3XFA027534";
    static final String FORD = "1FADP3F24JL305112";

    @Test
    public void loggedInStartShowsTheGarage() {
        signUp("garage-dashboard@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();
        addVehicle(FORD, "Hatch");
        dialog().cancel();
        // The business confirms an appointment for the Honda and has finished a service on the Ford
        FirebaseHandler firebase = BackendHandler.getInstance().getFirebaseHandler();
        VehicleSchedule schedule = new VehicleSchedule();
        schedule.setVin(HONDA);
        schedule.setStatus(VehicleSchedule.ScheduleStatus.confirmed.ordinal());
        schedule.setDateScheduled(time(2031, Calendar.DECEMBER, 29, 10));
        schedule.setStartTime(time(2031, Calendar.DECEMBER, 29, 10));
        schedule.setEndTime(time(2031, Calendar.DECEMBER, 29, 12));
        firebase.saveVehicleSchedule(schedule, null);
        Order order = new Order();
        order.setVin(FORD);
        order.setStatus(Order.OrderStatus.completed.ordinal());
        order.setServiceDate(time(2025, Calendar.DECEMBER, 30, 9));
        firebase.saveOrder(order, null);
        run(500);

        restart();
        waitForScreen(VehicleDashboardScreen.class);

        // The oldest vehicle first: the Carfax odometer (30,118 on 06/30/2017) rolled forward, the
        // last oil change there with MOTOR's 7,500-mile, 12-month interval
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Daily", text(R.id.friendlyNameLabel));
        int odometer = Integer.parseInt(text(R.id.odometerLabel).replace(",", ""));
        assertTrue(odometer > 30118);
        assertEquals(String.format("%,d MILES AGO", odometer - 37618), text(R.id.oilChangeLabel));
        click(R.id.oilChangeLabel);
        assertEquals(String.format("%d DAYS AGO", TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - time(2018, Calendar.JUNE, 30, 0))),
                text(R.id.oilChangeLabel));
        click(R.id.oilChangeLabel);
        assertEquals(String.format("%,d MILES AGO", odometer - 37618), text(R.id.oilChangeLabel));
        assertEquals("UPCOMING APPOINTMENT", text(R.id.lastServiceLabel));
        // Late December days show their own calendar year (not the week's, which is the next one)
        assertEquals("Monday, December 29, 2031 @ 10 AM-12 PM", text(R.id.serviceDate));
        assertEquals(View.VISIBLE, view(R.id.viewAppointmentButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.scheduleSlickButton).getVisibility());

        // Its report page comes from the web back end
        click(R.id.slickReportButton);
        waitForScreen(WebViewScreen.class);
        assertEquals("Slick Report", text(R.id.titleLabel));
        WebView page = view(R.id.termsWebView);
        assertEquals(server.url() + "/web/report/" + HONDA + "/", shadowOf(page).getLastLoadedUrl());
        click(R.id.menuButton);
        waitForScreen(VehicleDashboardScreen.class);

        // The Ford: no odometer or oil data yet, so the strip to add them; its last service
        pager().setCurrentItem(1);
        run(500);
        assertEquals("Hatch", text(R.id.friendlyNameLabel));
        assertEquals(View.VISIBLE, view(R.id.addManuallyButton).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.oilChangeLabel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.odometerLabel).getVisibility());
        assertEquals("LAST SERVICE", text(R.id.lastServiceLabel));
        assertEquals("Tuesday, December 30, 2025", text(R.id.serviceDate));
        assertEquals(View.INVISIBLE, view(R.id.viewAppointmentButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.scheduleSlickButton).getVisibility());

        // No report for it: the dialog that tells of the inspection
        click(R.id.slickReportButton);
        // The loading indicator shows first, with its own title
        waitFor("the report dialog", () -> "Slick Report".equals(dialogText(R.id.titleLabel)));
        dialog().cancel();
        assertTrue(screen() instanceof VehicleDashboardScreen);

        // The strip opens the manual mileage entry
        click(R.id.addManuallyButton);
        waitForScreen(EditSpecScreen.class);
        assertEquals("WHAT'S YOUR CURRENT MILEAGE", text(R.id.titleLabel));
    }

    @Test
    public void deepLinkAndPushOpenTheVehicle() {
        signUp("garage-deeplink@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();
        addVehicle(FORD, "Hatch");
        dialog().cancel();

        // A link ending in vin:<VIN>, opened from outside the app, starts MainActivity on that vehicle
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evtenix://open/vin:" + FORD));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(MainActivity.class.getName(), found.activityInfo.name);
        restart(link);
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("Hatch", text(R.id.friendlyNameLabel));

        // A link to a vehicle not in the garage: the first one
        restart(new Intent(Intent.ACTION_VIEW, Uri.parse("evtenix://open/vin:4T1BF1FK6GU261847")));
        waitForScreen(VehicleDashboardScreen.class);
        assertEquals(0, pager().getCurrentItem());
        assertEquals("Daily", text(R.id.friendlyNameLabel));

        // The business completes a service booked for the Ford; a push names the vehicle
        VehicleSchedule schedule = new VehicleSchedule();
        schedule.setVin(FORD);
        schedule.setStatus(VehicleSchedule.ScheduleStatus.confirmed.ordinal());
        schedule.setDateScheduled(time(2026, Calendar.DECEMBER, 1, 10));
        BackendHandler.getInstance().getFirebaseHandler().saveVehicleSchedule(schedule, null);
        run(500);
        FirebaseDatabase.getInstance().getReference("schedules/" + schedule.getScheduleId() + "/status")
                .setValue(VehicleSchedule.ScheduleStatus.completed.ordinal());
        run(500);

        Intent push = new Intent(Intent.ACTION_MAIN);
        push.putExtra("slick.vin", FORD);
        restart(push);
        waitForScreen(ServiceCompleteScreen.class);
        ServiceCompleteScreen complete = (ServiceCompleteScreen) screen();
        assertEquals(FORD, complete.getVehicle().getVin());
        assertEquals(schedule.getScheduleId(), complete.getVehicleSchedule().getScheduleId());
    }

    /** From the dashboard, where the add button needs no "nearby" answer; ends on the dashboard. */

    private ViewPager pager() {
        return this.<PagerContainer>view(R.id.pager_container).getViewPager();
    }

    private static long time(int year, int month, int day, int hour) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day, hour, 0);
        return date.getTimeInMillis();
    }
}
