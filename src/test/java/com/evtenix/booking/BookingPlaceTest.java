package com.evtenix.booking;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.SlickEvent;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.MapsScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17, where: the place of the service on the map screen, and the checks before Next. */
public class BookingPlaceTest extends BookingRun {

    @Test
    public void typedAddressIsChosen() throws Exception {
        openMap("place-typed@example.com");
        search("401 E Pratt");
        assertEquals("NEW LOCATION | 401 E Pratt St, Baltimore, MD 21202", infoWindow());
        MapView map = view(R.id.mapView);

        // On a device whose language writes decimal commas
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        click(R.id.nextButton);
        Locale.setDefault(locale);
        waitForScreen(ChooseServiceTypeScreen.class);
        VehicleSchedule chosen = schedule().getCurrentVehicleSchedule();
        assertEquals(VIN, chosen.getVin());
        assertEquals(39.2866, chosen.getLat(), 1e-9);
        assertEquals(-76.6081, chosen.getLon(), 1e-9);
        assertEquals("401 E Pratt St, Baltimore, MD 21202", chosen.getAddress());
        assertEquals("Baltimore", chosen.getCity());
        assertEquals("MD", chosen.getState());
        assertEquals("21202", chosen.getZip());
        assertEquals(0L, chosen.getDateScheduled());
        assertEquals(VehicleSchedule.ScheduleStatus.locationSelected.ordinal(), chosen.getStatus());
        assertTrue(chosen.getAddressImage(), chosen.getAddressImage()
                .startsWith(server.url() + "/web/staticmap?center=39.286600,-76.608100&"));
        assertNull(schedule().getPopupShop().getSelectedShop());

        // Leaving the map screen destroys its map
        click(R.id.backButton);
        waitForScreen(MapsScreen.class);
        click(R.id.cancelButton);
        waitForScreen(VehicleDashboardScreen.class);
        Field destroyed = MapView.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(map));
    }

    /**
     * The location permission is asked for when the map opens; the device's fix marks the place
     * and moves the pop-up shop search there. A long press marks another place, and the
     * current-location button goes back to the fix.
     */
    @Test
    public void currentLocationIsChosen() {
        openMap("place-here@example.com");
        // With only coarse location granted, the current-location button asks for location again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        click(R.id.currentLocationButton);
        assertNotSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
        allowLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.2633);
        fix.setLongitude(-76.5797);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        run(500);
        assertEquals("CURRENT LOCATION | 2400 E Fort Ave, Baltimore, MD 21230", infoWindow());
        assertEquals(39.2633, schedule().getPopupShop().getSearchLat(), 1e-9);
        assertEquals(-76.5797, schedule().getPopupShop().getSearchLon(), 1e-9);

        longPress(39.2839, -76.6217);
        assertEquals("CURRENT LOCATION | 333 W Camden St, Baltimore, MD 21201", infoWindow());
        assertEquals("333 W Camden St, Baltimore, MD 21201", text(R.id.textFeild));

        click(R.id.currentLocationButton);
        assertEquals("CURRENT LOCATION | 2400 E Fort Ave, Baltimore, MD 21230", infoWindow());
        assertEquals("", text(R.id.textFeild));

        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        VehicleSchedule chosen = schedule().getCurrentVehicleSchedule();
        assertEquals("2400 E Fort Ave, Baltimore, MD 21230", chosen.getAddress());
        assertEquals("21230", chosen.getZip());
    }

    /** The pop-up shops of the events endpoint, soonest first; the chosen one sets the date. */
    @Test
    public void popupShopIsChosen() {
        openMap("place-shop@example.com");
        click(R.id.shopsButton);
        assertEquals(View.VISIBLE, view(R.id.popupParentView).getVisibility());
        List<SlickEvent> shops = schedule().getPopupShop().getAvailableShops();
        List<String> names = new ArrayList<>();
        for (SlickEvent shop : shops) {
            names.add(shop.getLocationName());
        }
        assertEquals(List.of("Harbor East Garage", "Towson Center Lot B", "Canton Waterfront Lot", "Columbia Town Center Lot"), names);
        View first = rows(R.id.popupShopsListView).get(0);
        assertEquals("Harbor East Garage", text(first, R.id.titleText));
        assertEquals(LocalDate.now().plusDays(3).format(DateTimeFormatter.ofPattern("MMMM d", Locale.getDefault())),
                text(first, R.id.dateText));
        assertEquals("1001 Fleet St Baltimore MD 21202", text(first, R.id.addressText));

        first.performClick();
        run(500);
        assertEquals("POPUP SHOP | Harbor East Garage", infoWindow());
        assertEquals("1001 Fleet St \n Baltimore MD", text(R.id.textFeild));

        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        assertEquals("Harbor East Pop-Up Shop", schedule().getPopupShop().getSelectedShop().getTitle());
        VehicleSchedule chosen = schedule().getCurrentVehicleSchedule();
        assertEquals(LocalDateTime.of(LocalDate.now().plusDays(3), java.time.LocalTime.of(9, 0))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), chosen.getDateScheduled());
        assertEquals("1001 Fleet St, Baltimore, MD 21202", chosen.getAddress());
    }

    /**
     * Next needs a marked place within the order range (25 miles of the Baltimore centre) whose
     * state or ZIP the service area lists; otherwise the app's own message shows and the map stays.
     */
    @Test
    public void placeOutsideTheAreaIsRefused() {
        openMap("place-checks@example.com");
        click(R.id.nextButton);
        assertEquals("Oops", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);

        // A long press beyond the range is refused at once and the mark stays where it was
        longPress(39.2839, -76.6217);
        longPress(39.9526, -75.1652);
        assertOutOfArea();
        assertEquals("CURRENT LOCATION | 333 W Camden St, Baltimore, MD 21201", infoWindow());

        // Washington is in the service area (DC) but 35 miles away
        search("1600 Pennsylvania Ave");
        assertEquals("NEW LOCATION | 1600 Pennsylvania Ave NW, Washington, DC 20500", infoWindow());
        click(R.id.nextButton);
        assertOutOfArea();

        // A service area of one ZIP: a Maryland place elsewhere is refused, the ZIP's place accepted
        FirebaseDatabase.getInstance().getReference("servicearea").setValue(Map.of("21202", "Inner Harbor"));
        run(500);
        longPress(39.2839, -76.6217);
        click(R.id.nextButton);
        assertOutOfArea();
        search("401 E Pratt");
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
    }

    private void assertOutOfArea() {
        assertTrue(dialog().isShowing());
        assertEquals("Out of service area", dialogText(R.id.titleLabel));
        assertEquals("We do not service this location yet!", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        assertTrue(screen() instanceof MapsScreen);
    }
}
