package com.evtenix.booking;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.backend.ScheduleHandler;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.MapsScreen;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.VehicleScheduleDay;
import com.evtenix.mobile.model.local.VehicleScheduleService;
import com.evtenix.mobile.ui.subviews.PackageAddOnsCell;
import com.evtenix.mobile.ui.subviews.PackageSummaryCell;
import com.evtenix.mobile.ui.v1.screens.ChooseAddOnsScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeSet;

/**
 * The booking jobs' common steps: a signed-up user with a vehicle on the map screen, places the
 * device's geocoder knows, a long press on the map, the location permission granted, list rows
 * and dialog texts.
 */
@Config(shadows = BookingRun.DeviceGeocoder.class)
public abstract class BookingRun extends AppRun {

    static final String VIN = "1HGCR2F3XFA027534";

    /** Inside the order range (25 miles around Baltimore) and the service area (MD). */
    static final Address PRATT = place("401 E Pratt St, Baltimore, MD 21202", "Baltimore", "Maryland", "21202", 39.2866, -76.6081);
    static final Address CAMDEN = place("333 W Camden St, Baltimore, MD 21201", "Baltimore", "Maryland", "21201", 39.2839, -76.6217);
    static final Address FORT = place("2400 E Fort Ave, Baltimore, MD 21230", "Baltimore", "Maryland", "21230", 39.2633, -76.5797);
    /** In the service area (DC) but 35 miles from Baltimore. */
    static final Address WHITE_HOUSE = place("1600 Pennsylvania Ave NW, Washington, DC 20500", "Washington", "District of Columbia", "20500", 38.8977, -77.0365);

    /**
     * The device's geocoder (a platform service) as the app calls it: addresses by name (the
     * typed text within a known address, or a known street within the text) and by point (the
     * known address within about 500 m).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static final List<Address> PLACES = List.of(PRATT, CAMDEN, FORT, WHITE_HOUSE,
                place("1001 Fleet St, Baltimore, MD 21202", "Baltimore", "Maryland", "21202", 39.2836, -76.5996),
                place("825 Dulaney Valley Rd, Towson, MD 21204", "Towson", "Maryland", "21204", 39.4038, -76.6005),
                place("3001 Boston St, Baltimore, MD 21224", "Baltimore", "Maryland", "21224", 39.2779, -76.5741),
                place("10300 Little Patuxent Pkwy, Columbia, MD 21044", "Columbia", "Maryland", "21044", 39.2159, -76.8610));

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            String text = name.toLowerCase(Locale.US);
            List<Address> found = new ArrayList<>();
            for (Address place : PLACES) {
                String line = place.getAddressLine(0).toLowerCase(Locale.US);
                if ((line.contains(text.trim()) || text.contains(line.split(",")[0])) && found.size() < maxResults) {
                    found.add(place);
                }
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address nearest = null;
            for (Address place : PLACES) {
                double distance = Math.hypot(place.getLatitude() - latitude, place.getLongitude() - longitude);
                if (distance < 0.005 && (nearest == null
                        || distance < Math.hypot(nearest.getLatitude() - latitude, nearest.getLongitude() - longitude))) {
                    nearest = place;
                }
            }
            return nearest == null ? new ArrayList<>() : new ArrayList<>(List.of(nearest));
        }
    }

    static Address place(String line, String city, String state, String zip, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setAdminArea(state);
        address.setPostalCode(zip);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /**
     * A new account with the vehicle, from the dashboard's schedule button to the map screen,
     * past the mileage prompt and the "Where will your car be?" note.
     */
    protected void openMap(String email) {
        signUp(email);
        addVehicle(VIN, "Daily");
        dialog().cancel();
        run(500);
        click(R.id.scheduleSlickButton);
        waitForScreen(MapsScreen.class);
        clickInDialog(R.id.primaryButton);
    }

    /** Types the address into the search field and sends it with the keyboard's action key. */
    protected void search(String address) {
        TextView field = view(R.id.textFeild);
        field.setText(address);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run(500);
    }

    /** From the map: a typed address inside the area, then Next. */
    protected void chooseTypedPlace() {
        search("401 E Pratt");
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
    }

    /** A long press on the map at the point. */
    protected void longPress(double latitude, double longitude) {
        GoogleMap.OnMapLongClickListener listener = field(map(), "onMapLongClickListener");
        listener.onMapLongClick(new LatLng(latitude, longitude));
        run(500);
    }

    /** The map the map screen shows. */
    protected GoogleMap map() {
        GoogleMap map = field(view(R.id.mapView), MapView.class, "map");
        assertNotNull("the map is not ready", map);
        return map;
    }

    /** The title and text of the info window open on the map, or null. */
    protected String infoWindow() {
        ViewGroup mapView = view(R.id.mapView);
        if (mapView.getChildCount() == 0) {
            return null;
        }
        View window = mapView.getChildAt(0);
        return ((TextView) window.findViewById(R.id.titleLabel)).getText() + " | "
                + ((TextView) window.findViewById(R.id.descriptionLabel)).getText();
    }

    /** The user allows the location permission that the app asked for. */
    protected void allowLocation() {
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull("no permission was asked for", request);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(500);
    }

    protected ScheduleHandler schedule() {
        return BackendHandler.getInstance().getScheduleHandler();
    }

    /** The rows a list shows. */
    protected List<View> rows(int listId) {
        ListView list = view(listId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Taps the list's row. */
    protected void tapRow(int listId, int row) {
        ListView list = view(listId);
        list.performItemClick(list.getChildAt(row), row, 0);
        run(500);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        return field(owner, owner.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs up, adds a card (MMYY expiry) from the menu, then a vehicle; ends on the dashboard. */
    protected void userWithCardAndVehicle(String email, String expiry) {
        signUp(email);
        openMenuPaymentOptions();
        addCard("4242424242424242", expiry);
        click(R.id.backButton);
        waitForScreen(MenuScreen.class);
        click(R.id.menuButton);
        waitForScreen(WelcomeScreen.class);
        addVehicle(VIN, "Daily");
    }

    /**
     * From the dashboard: the schedule button, the place, the package (its first level), an
     * add-on by name (or none), the first free slot on or after the day; ends on OrderSummary.
     */
    protected void bookUpToSummary(String packageName, String addon, Calendar notBefore) {
        click(R.id.scheduleSlickButton);
        waitForScreen(MapsScreen.class);
        clickInDialog(R.id.primaryButton);
        search("333 W Camden");
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        BackendHandler backend = BackendHandler.getInstance();
        VehicleSchedule schedule = backend.getScheduleHandler().getCurrentVehicleSchedule();

        ListView packages = view(R.id.listView);
        for (int i = 0; i < packages.getChildCount(); i++) {
            PackageSummaryCell cell = (PackageSummaryCell) packages.getChildAt(i);
            if (packageName.equals(cell.getPackageInfo().get("package"))) {
                packages.performItemClick(cell, i, 0);
            }
        }
        run(300);
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);
        click(R.id.addServicesBtn);
        waitForScreen(ChooseAddOnsScreen.class);
        ListView addons = view(R.id.listView);
        for (int i = 0; addon != null && i < addons.getChildCount(); i++) {
            PackageAddOnsCell cell = (PackageAddOnsCell) addons.getChildAt(i);
            if (addon.equals(cell.getAddonProduct().getName())) {
                addons.performItemClick(cell, i, 0);
            }
        }
        run(300);
        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);

        // The first day on or after notBefore with a free slot, tapped in the calendar strip (a tap
        // near the end of the days loaded loads more)
        VehicleScheduleService service = backend.getScheduleHandler().getVehicleScheduleService();
        String from = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(notBefore.getTime());
        waitFor("the free slots", () -> !service.getAvailableDays().isEmpty());
        settle(1000);
        tapDay(from);
        waitFor("free slots from " + from, () -> !new TreeSet<>(service.getAvailableDays().keySet()).tailSet(from).isEmpty());
        String day = null;
        for (String key : new TreeSet<>(service.getAvailableDays().keySet()).tailSet(from)) {
            VehicleScheduleDay slots = service.getAvailableDays().get(key);
            if (day == null && slots.getMorning().size() + slots.getAfternoon().size() + slots.getEvening().size() > 0) {
                day = key;
            }
        }
        tapDay(day);
        for (int group : new int[] {R.id.morningGroup, R.id.afternoonGroup, R.id.eveningGroup}) {
            if (((ViewGroup) view(group)).getChildCount() > 0) {
                ((ViewGroup) view(group)).getChildAt(0).performClick();
                break;
            }
        }
        run(300);
        click(R.id.viewOrderSummaryBtn);
        waitForScreen(OrderSummaryScreen.class);
        waitFor("the hold", () -> schedule.getHoldId() != null);
    }

    /**
     * Taps the day (yyyy-MM-dd) in ChooseDateTime's calendar strip, which starts today. A tap may
     * load more slots, which rebuilds the day's buttons: it is let land.
     */
    protected void tapDay(String day) {
        Calendar date = Calendar.getInstance();
        int position = 0;
        while (!new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime()).equals(day)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            position++;
        }
        ((ViewGroup) view(R.id.calendarView)).getChildAt(position).performClick();
        settle(1500);
    }

    /** Runs the main looper and real time for about ms, so work on other threads lands. */
    protected void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            run(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
