/*
 * Robolectric tests of the service-type list and the package-details screen. Some tests first edit
 * the Firebase config under _config/slickV2, removing or adding nodes before openMap, so the
 * screens are built from the changed config. Each test goes from the map, through chooseTypedPlace
 * or a pop-up shop, to the service types, then checks rows, tabs, pager pages and the OrderState
 * that schedule() returns. The helpers read tab titles, tab and page views by index, and the
 * drawable resource an ImageView was created from.
 */
package com.evtenix.booking;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.mobile.model.local.OrderState;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17, which package: the package summaries, then the chosen package's levels. */
public class BookingPackageTest extends BookingRun {

    /**
     * Walks the whole path from list to details: the four summaries in order, the dialog when
     * nothing is chosen, and the selection's colours and check icons. It then checks the oil
     * change's tabs, pages, order state and Bookeo products, and finally switching to the second
     * level.
     */
    @Test
    public void oilChangeLevelsShow() {
        // Setting null deletes the brakes summary's highlight node before the app reads the
        // config.
        FirebaseDatabase.getInstance().getReference("_config/slickV2/packageSummaries/3_brakes/highlight").setValue(null);
        openMap("package-levels@example.com");
        chooseTypedPlace();
        assertEquals("CHOOSE SERVICE TYPE", text(R.id.titleLabel));
        List<String> summaries = new ArrayList<>();
        // Each row is recorded as its title, a colon and its description.
        for (View row : rows(R.id.listView)) {
            summaries.add(text(row, android.support.v4.R.id.title) + ": " + text(row, R.id.description));
        }
        assertEquals(List.of(
                "Oil Change: Synthetic blend or full synthetic oil, new filter and a multi-point inspection.",
                "Steam Detailing: Interior and exterior steam cleaning, done where your car is parked.",
                "Brakes: Ask for a quote for brake pads and rotors.",
                "Tires: Ask for a quote for new tires, mounted and balanced."), summaries);

        click(R.id.nextStepButton);
        // Next with nothing chosen shows this dialog and stays on the service types.
        assertEquals("You must select a package to proceed.", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        assertTrue(screen() instanceof ChooseServiceTypeScreen);

        tapRow(R.id.listView, 2);
        View brakes = rows(R.id.listView).get(2);
        // The chosen row's title colour differs from its container's background colour.
        assertNotEquals(((ColorDrawable) brakes.findViewById(R.id.containerView).getBackground()).getColor(),
                ((TextView) brakes.findViewById(android.support.v4.R.id.title)).getCurrentTextColor());

        // Choosing another row moves the check: row 0 gets the checked icon and row 1 keeps the
        // unchecked one.
        tapRow(R.id.listView, 0);
        assertEquals(R.drawable.v1_checkbox_icon_dark, resourceOf(rows(R.id.listView).get(0), R.id.imageState));
        assertEquals(R.drawable.v1_uncheckbox_icon_dark, resourceOf(rows(R.id.listView).get(1), R.id.imageState));
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);

        // The package's colour, a tab and a page per level, the first chosen
        assertEquals(0xFF1E88E5, ((ColorDrawable) top().getBackground()).getColor());
        assertEquals(List.of("Standard", "Premium"), tabs());
        assertEquals(View.VISIBLE, tab(0).findViewById(R.id.indicatorImage).getVisibility());
        assertEquals(View.INVISIBLE, tab(1).findViewById(R.id.indicatorImage).getVisibility());
        View standard = page(0);
        assertEquals("Standard", text(standard, R.id.titleLabel));
        assertEquals("Synthetic blend oil change", text(standard, R.id.subTitleLabel));
        assertEquals("$59.99", text(standard, R.id.priceLabel));
        assertEquals("$79.99", text(page(1), R.id.priceLabel));
        assertEquals(View.GONE, standard.findViewById(R.id.segmentedGroup).getVisibility());
        View item = ((ViewGroup) standard.findViewById(R.id.detailsList)).getChildAt(0);
        assertEquals("Up to 5 quarts of synthetic blend oil", text(item, R.id.detailLabel));
        assertEquals(R.drawable.v1_check_dark, resourceOf(item, R.id.includedIcon));
        // This same OrderState object is asserted again after switching tabs, which shows the
        // level change updates it in place.
        OrderState order = schedule().getCurrentOrderState();
        assertEquals("oil_change", order.getPackageName());
        // The first level's product becomes both the order's primary and the current schedule's
        // product id.
        assertEquals("sku_oil_change_standard", order.getPrimary().getProductId());
        assertEquals("sku_oil_change_standard", schedule().getCurrentVehicleSchedule().getProductId());
        // The product map arrives later, so the test polls until it is set.
        waitFor("the Bookeo products", () -> order.getBookeoProductMap() != null);
        // the products of the Bookeo account that the package's keys open
        assertEquals(Map.of("41566UKFAE715F16FA4B0", "Mobile Oil Change", "41566PHNRW715F16FA4B1", "Mobile Steam Detailing"),
                order.getBookeoProductMap());

        tab(1).findViewById(R.id.tab).performClick();
        run(500);
        // Tapping the second tab moves the pager to page 1 and the indicator with it.
        assertEquals(1, this.<ViewPager>view(R.id.pager).getCurrentItem());
        assertEquals(View.VISIBLE, tab(1).findViewById(R.id.indicatorImage).getVisibility());
        assertEquals(View.INVISIBLE, tab(0).findViewById(R.id.indicatorImage).getVisibility());
        // The order's primary is now the second level's product, with full synthetic oil.
        assertEquals("sku_oil_change_premium", order.getPrimary().getProductId());
        assertEquals("full", order.getPrimary().getOilType());
    }

    /**
     * A level with options (written to the config by its server) shows them in the segmented
     * group: the first is the order's sub-product, and another one chosen sets its product, price
     * and first included item.
     */
    @Test
    public void levelOptionChoosesSubProduct() {
        openOilChangeWithOptions("package-options@example.com");

        View standard = page(0);
        ViewGroup options = standard.findViewById(R.id.segmentedGroup);
        assertEquals(View.VISIBLE, options.getVisibility());
        // One radio button for each option node written to the config.
        assertEquals(2, options.getChildCount());
        RadioButton blend = (RadioButton) options.getChildAt(0);
        RadioButton full = (RadioButton) options.getChildAt(1);
        assertEquals("Blend", blend.getText().toString());
        assertEquals("Full Synthetic", full.getText().toString());
        // The first option is checked on open, and its product id becomes the primary's
        // sub-product.
        assertTrue(blend.isChecked());
        OrderState order = schedule().getCurrentOrderState();
        assertEquals("sku_oil_change_standard", order.getPrimary().getSubProductId());
        assertEquals("$59.99", text(standard, R.id.priceLabel));

        // Choosing the other option updates the sub-product, the level's price and the first
        // included line on the same page.
        full.performClick();
        run(500);
        assertTrue(full.isChecked());
        assertEquals("sku_oil_change_premium", order.getPrimary().getSubProductId());
        assertEquals("$79.99", text(standard, R.id.priceLabel));
        // The details list is read again because its first item's text comes from the option now
        // chosen.
        View first = ((ViewGroup) standard.findViewById(R.id.detailsList)).getChildAt(0);
        assertEquals("Up to 5 quarts of full synthetic oil", text(first, R.id.detailLabel));

        // Back on the level from another one: its default option again, with its item
        tab(1).findViewById(R.id.tab).performClick();
        run(500);
        tab(0).findViewById(R.id.tab).performClick();
        run(500);
        assertTrue(blend.isChecked());
        assertEquals("sku_oil_change_standard", order.getPrimary().getSubProductId());
        assertEquals("$59.99", text(standard, R.id.priceLabel));
        first = ((ViewGroup) standard.findViewById(R.id.detailsList)).getChildAt(0);
        assertEquals("Up to 5 quarts of synthetic blend oil", text(first, R.id.detailLabel));

        // Left with the other option chosen and opened again: the default option's item
        full.performClick();
        run(500);
        click(R.id.backButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);
        // The page is fetched again through page(0) because the details screen was opened anew.
        first = ((ViewGroup) page(0).findViewById(R.id.detailsList)).getChildAt(0);
        assertEquals("Up to 5 quarts of synthetic blend oil", text(first, R.id.detailLabel));
    }

    /** A level with options but no list of included items: a chosen option still sets its product and price. */
    @Test
    public void levelOptionWithoutIncludedItems() {
        // Removing the first level's included list before opening leaves the page with no details
        // list to show.
        FirebaseDatabase.getInstance().getReference("_config/slickV2/packageDetails/oil_change/0_/included").setValue(null);
        openOilChangeWithOptions("package-options-bare@example.com");

        View standard = page(0);
        assertEquals(View.GONE, standard.findViewById(R.id.detailsList).getVisibility());
        RadioButton full = (RadioButton) ((ViewGroup) standard.findViewById(R.id.segmentedGroup)).getChildAt(1);
        full.performClick();
        run(500);
        assertTrue(full.isChecked());
        // With no items to swap, the option's product id and price still apply.
        assertEquals("sku_oil_change_premium", schedule().getCurrentOrderState().getPrimary().getSubProductId());
        assertEquals("$79.99", text(standard, R.id.priceLabel));
    }

    /** Writes two options, Blend (the default) and Full Synthetic, to the oil change's first level and opens its details. */
    private void openOilChangeWithOptions(String email) {
        // Written before openMap so the details screen is built with these options. Each option
        // carries a title, a product id and its own one-item included list, with the option keyed
        // 0_ coming first.
        FirebaseDatabase.getInstance().getReference("_config/slickV2/packageDetails/oil_change/0_/options").setValue(Map.of(
                "0_", Map.of("title", "Blend", "productId", "sku_oil_change_standard",
                        "included", Map.of("0_", item("Up to 5 quarts of synthetic blend oil"))),
                "1_", Map.of("title", "Full Synthetic", "productId", "sku_oil_change_premium",
                        "included", Map.of("0_", item("Up to 5 quarts of full synthetic oil")))));
        openMap(email);
        chooseTypedPlace();
        tapRow(R.id.listView, 0);
        click(R.id.nextStepButton);
        waitForScreen(PackageDetailsScreen.class);
    }

    /** The Canton pop-up shop, a detailing day (package level 2), offers the detailing package only. */
    @Test
    public void detailingShopOffersDetailingOnly() {
        openMap("package-detailing@example.com");
        click(R.id.shopsButton);
        ListView shops = view(R.id.popupShopsListView);
        // Row 2 is built from the adapter with no view to reuse, so it can be clicked even if the
        // list has not laid it out. Choosing the shop and pressing next leads to the service
        // types.
        shops.getAdapter().getView(2, null, shops).performClick();
        run(500);
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        List<String> titles = new ArrayList<>();
        for (View row : rows(R.id.listView)) {
            titles.add(text(row, android.support.v4.R.id.title));
        }
        assertEquals(List.of("Steam Detailing"), titles);
    }

    /**
     * One included item as the config holds it: its text, the drawable's resource name, and the
     * type included.
     */
    private static Map<String, Object> item(String text) {
        return Map.of("primaryText", text, "image", "v1_check_dark", "type", "included");
    }

    /**
     * One title for each tab child, read from its package-name label.
     */
    private List<String> tabs() {
        ViewGroup tabs = view(R.id.tabsList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(text(tabs.getChildAt(i), R.id.packageNameLabel));
        }
        return titles;
    }

    /**
     * Tabs are the direct children of tabsList, in level order.
     */
    private View tab(int index) {
        return this.<ViewGroup>view(R.id.tabsList).getChildAt(index);
    }

    /** The pager's page of the level (pages are added in order). */
    private View page(int index) {
        return this.<ViewGroup>view(R.id.pager).getChildAt(index);
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was loaded from, so the
     * icon can be compared with R.drawable constants.
     */
    private static int resourceOf(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
