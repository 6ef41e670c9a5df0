package com.evtenix.garage;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.PagerContainer;
import com.evtenix.mobile.ui.v1.screens.HistorySpecsScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A vehicle's Carfax service history with pull-to-refresh (job 11) and its specs (12). */
public class HistorySpecsTest extends AppRun {
    private static final String HONDA = "1HGCR2F3XFA027534";
    private static final String FORD = "1FADP3F24JL305112";

    /** Each test starts and ends with no vehicle stored (the stand-in database outlives a test). */

    @Test
    public void historyListsCarfaxAndRefreshes() {
        signUp("garage-history@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();
        addVehicle(FORD, "Hatch");
        dialog().cancel();

        // The Ford has no Carfax record
        click(R.id.historyButton);
        waitForScreen(HistorySpecsScreen.class);
        waitFor("the history answer", () -> !text(R.id.messageLabel).startsWith("Loading"));
        assertEquals("We couldn't find any service history for your vehicle.", text(R.id.messageLabel));
        assertEquals(View.GONE, view(R.id.historyCardsList).getVisibility());
        click(R.id.homeButton);
        waitForScreen(VehicleDashboardScreen.class);

        // The Honda's four services, newest first, each with what was done
        this.<PagerContainer>view(R.id.pager_container).getViewPager().setCurrentItem(0);
        run(500);
        assertEquals("30,118", text(R.id.odometerLabel));
        click(R.id.historyButton);
        waitForScreen(HistorySpecsScreen.class);
        assertEquals(View.GONE, view(R.id.messageLabel).getVisibility());
        assertEquals(List.of(
                "06/30/2017 30,118 MILES [Oil and filter changed, Tires rotated]",
                "11/18/2016 22,940 MILES [Brakes checked, Cabin air filter replaced]",
                "04/02/2016 15,205 MILES [Oil and filter changed, Tires rotated, Multi-point inspection]",
                "09/22/2015 7,480 MILES [Oil and filter changed, Vehicle serviced]"), cards());

        // Pulled down, the list asks Carfax again, and the odometer read in 2017 is rolled forward
        pullDown(view(R.id.refreshLayout));
        waitFor("the refresh to end", () -> !this.<SwipeRefreshLayout>view(R.id.refreshLayout).isRefreshing());
        assertEquals(4, cards().size());
        click(R.id.homeButton);
        waitForScreen(VehicleDashboardScreen.class);
        // The reading of 06/30/2017 rolled forward at the history's rate: the three spans between
        // the four services give 32.0, 33.6 and 40.0 miles a day, weighted 3, 2 and 1 (newest
        // first), which makes 34
        long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - midnight(2017, Calendar.JUNE, 30));
        assertEquals(String.format("%,d", 30118 + 34 * days), text(R.id.odometerLabel));
    }

    @Test
    public void specsShowTheVehicle() {
        signUp("garage-specs@example.com");
        addVehicle(HONDA, "Daily");
        dialog().cancel();

        click(R.id.specsButton);
        waitForScreen(HistorySpecsScreen.class);
        assertEquals(1, this.<ViewPager>view(R.id.pager).getCurrentItem());
        assertEquals("License Plate", text(R.id.lpTitleLabel));
        assertEquals("NO DATA**", text(R.id.lpLabel));
        assertEquals(HONDA, text(R.id.vinLabel));
        assertEquals("2015", text(R.id.yearLabel));
        assertEquals("Honda", text(R.id.makeLabel));
        assertEquals("Accord", text(R.id.modelLabel));
        assertEquals("LX", text(R.id.trimLabel));
        assertEquals("2.4L L4 DOHC 16V", text(R.id.engineLabel));
        // MOTOR's specs: oil, intervals and tires, not marked as the app's own defaults
        assertEquals("0W-20", text(R.id.oilLabel));
        assertEquals("4.4 qts", text(R.id.oilVLabel));
        assertEquals("7,500", text(R.id.oilLLabel));
        assertEquals("12", text(R.id.oilLMonthsLabel));
        assertEquals("P215/55R17", text(R.id.tireSizeLabel));
        assertEquals("32 psi", text(R.id.tirePFLabel));
        assertEquals(View.GONE, view(R.id.warningLabel).getVisibility());

        // The history tab beside it
        click(R.id.historyButton);
        assertEquals(0, this.<ViewPager>view(R.id.pager).getCurrentItem());
    }

    private static long midnight(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        return date.getTimeInMillis();
    }

    /** Each history card as "date miles [items]", read from the list's adapter. */
    private List<String> cards() {
        ListView list = view(R.id.historyCardsList);
        ListAdapter adapter = list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View card = adapter.getView(i, null, list);
            ViewGroup details = card.findViewById(R.id.historyDetailsList);
            List<String> items = new ArrayList<>();
            for (int j = 0; j < details.getChildCount(); j++) {
                items.add(((TextView) details.getChildAt(j).findViewById(R.id.detailLabel)).getText().toString());
            }
            cards.add(((TextView) card.findViewById(R.id.dateLabel)).getText() + " "
                    + ((TextView) card.findViewById(R.id.milesLabel)).getText() + " " + items);
        }
        return cards;
    }

    /**
     * A finger drawn down the list from its top: the layout starts its spinner, and when the
     * spinner's drop animation ends it calls its refresh listener. Robolectric runs view animations
     * without that end call (View.onAnimationEnd), so it is made here, to the listener the list set.
     */
    private void pullDown(SwipeRefreshLayout layout) {
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(layout.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** From the dashboard, where the add button needs no "nearby" answer; ends on the dashboard. */
}
