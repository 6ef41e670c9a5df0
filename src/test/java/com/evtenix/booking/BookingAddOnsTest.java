package com.evtenix.booking;

import android.view.View;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.model.local.StripeProductTax;
import com.evtenix.mobile.ui.v1.screens.ChooseAddOnsScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 17, which add-ons: the package's add-ons, the user's choice, and the items every order of
 * the package carries (ScheduleHandler.addRequiredAddons) with the extra oil they may need.
 * Each test gives the vehicle being booked its oil capacity: the figure of its specs (the lookup
 * on this branch does not fetch MOTOR's specs, whose requests have no callers in the first
 * commit), or for the extra oil more than any stand-in vehicle holds.
 */
public class BookingAddOnsTest extends BookingRun {

    @Test
    public void addOnsAreChosen() {
        openMap("addons-chosen@example.com");
        oilCapacity(4.4);
        chooseTypedPlace();
        choosePackage(0, 0);
        assertEquals("ADDITIONAL SERVICES", text(R.id.titleLabel));
        assertEquals(List.of("Interior Steam Clean $60.00", "Tire Rotation $25.00", "Wiper Blades $35.00"), addOns());

        tapRow(R.id.listView, 1);
        tapRow(R.id.listView, 2);
        assertEquals(0xFFFFFFFF, ((TextView) rows(R.id.listView).get(2).findViewById(R.id.name)).getCurrentTextColor());
        tapRow(R.id.listView, 1);
        rows(R.id.listView).get(2).findViewById(R.id.infoIcon).performClick();
        run(500);
        assertEquals("Wiper Blades", dialogText(R.id.titleLabel));
        assertEquals("Replace both front wiper blades", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);

        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);
        assertEquals(List.of("wiper_blades_addon x1 = 3500"), items(schedule().getCurrentOrderState().getAddons()));
        assertEquals(List.of("oil_filter x1 = 899", "oil_quart_blend x440 = 2640"),
                items(schedule().getCurrentOrderState().getIncluded()));
    }

    /** Beyond the included 5 quarts the oil becomes an add-on, told first in a dialog. */
    @Test
    public void extraOilIsAddedAfterItsDialog() {
        openMap("addons-oil@example.com");
        oilCapacity(6.5);
        chooseTypedPlace();
        choosePackage(0, 1);
        click(R.id.nextStepButton);
        assertEquals("Additional Oil", dialogText(R.id.titleLabel));
        assertEquals("Your manufacturer calls for more than the included 5QT (6.50 QT) of oil. This will be reflected in the order summary.",
                dialogText(R.id.descLabel));
        assertTrue(screen() instanceof ChooseAddOnsScreen);
        clickInDialog(R.id.primaryButton);
        waitForScreen(ChooseDateTimeScreen.class);
        List<StripeProduct> addOns = schedule().getCurrentOrderState().getAddons();
        assertEquals(List.of("Additional_Oil x150 = 1200"), items(addOns));
        assertEquals("Additional Oil (1.50 qts)", addOns.get(0).getName());
        assertEquals(List.of("oil_filter x1 = 899", "oil_quart x500 = 4000"),
                items(schedule().getCurrentOrderState().getIncluded()));
    }

    /**
     * At a pop-up shop the pop-up-only add-on is offered too. A detailing order carries no
     * included items unless an oil change is added, which brings the filter and its oil; the
     * Complete level's own add-on is not offered again.
     */
    @Test
    public void detailingCarriesOilOnlyWithAnOilChange() {
        openMap("addons-detailing@example.com");
        oilCapacity(4.4);
        click(R.id.shopsButton);
        rows(R.id.popupShopsListView).get(0).performClick();
        run(500);
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        choosePackage(1, 1);
        assertEquals(List.of("Add an Oil Change $69.99", "Express Wash $15.00", "Tire Rotation $25.00", "Wiper Blades $35.00"), addOns());

        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);
        assertEquals(List.of(), items(schedule().getCurrentOrderState().getIncluded()));

        click(R.id.backButton);
        waitForScreen(ChooseAddOnsScreen.class);
        tapRow(R.id.listView, 0);
        click(R.id.nextStepButton);
        waitForScreen(ChooseDateTimeScreen.class);
        assertEquals(List.of("oil_change_addon x1 = 6999"), items(schedule().getCurrentOrderState().getAddons()));
        assertEquals(List.of("oil_filter x1 = 899", "interior_steam_addon x1 = 6000", "oil_quart x440 = 3520"),
                items(schedule().getCurrentOrderState().getIncluded()));

        // The shop's ZIP (21202, which the stand-in's table does not list) carries Maryland's 6% on
        // the included items ($8.99 + $60.00 + $35.20)
        waitFor("the tax", () -> schedule().getCurrentOrderState().getTaxes() != null
                && schedule().getCurrentOrderState().getTaxes().get(0).getPrice() > 0);
        StripeProductTax tax = schedule().getCurrentOrderState().getTaxes().get(0);
        assertEquals("State Sales Tax (MD)", tax.getName());
        assertEquals(625.14, tax.getPrice(), 1e-9);
    }

    /** The vehicle being booked, with the oil capacity its specs give. */
    private void oilCapacity(double quarts) {
        schedule().getSelectedVehicle().setOilVolumeQuarts(quarts);
    }

    /** From the service types: the package's row, then its level's tab, then on to the add-ons. */
    private void choosePackage(int row, int level) {
        tapRow(R.id.listView, row);
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);
        if (level > 0) {
            ((android.view.ViewGroup) view(R.id.tabsList)).getChildAt(level).findViewById(R.id.tab).performClick();
            run(500);
        }
        click(R.id.addServicesBtn);
        waitForScreen(ChooseAddOnsScreen.class);
    }

    private List<String> addOns() {
        List<String> shown = new ArrayList<>();
        for (View row : rows(R.id.listView)) {
            shown.add(text(row, R.id.name) + " " + text(row, R.id.price));
        }
        return shown;
    }

    private static List<String> items(List<StripeProduct> products) {
        List<String> items = new ArrayList<>();
        for (StripeProduct product : products) {
            items.add(product.getProductId() + " x" + product.getQuantity() + " = " + product.getPrice());
        }
        return items;
    }
}
