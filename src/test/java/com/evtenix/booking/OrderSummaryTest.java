package com.evtenix.booking;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.model.local.VehicleScheduleDay;
import com.evtenix.mobile.model.local.VehicleScheduleService;
import com.evtenix.mobile.ui.subviews.PackageAddOnsCell;
import com.evtenix.mobile.ui.subviews.PackageSummaryCell;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseAddOnsScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.MapsScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.PackageDetailsScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.PromoCodeScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.mobile.ui.v1.views.SlickActivityIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The order summary (job 17 from the summary on) and a promo code (job 18). */
public class OrderSummaryTest extends BookingRun {

    /**
     * Oil change (Standard, $59.99) with Tire Rotation ($25.00) in ZIP 21201. With no card the
     * summary asks for one and offers to add it; once added it pays. MD's 6% on the taxable oil
     * filter and the Honda's 4.4 quarts ($8.99 + $26.40) is $2.12, the total $87.11.
     */
    @Test
    public void summaryShowsOrderTaxTotalAndCard() {
        signUp("summary-shows@example.com");
        addVehicle(VIN, "Daily");
        bookUpToSummary("oil_change", "Tire Rotation", Calendar.getInstance());

        assertEquals("Oil Change", text(R.id.serviceName));
        assertEquals("$59.99", text(R.id.serviceCost));
        assertEquals("333 W Camden St, Baltimore, MD 21201", text(R.id.locationLabel));
        assertEquals(List.of("ADDITIONAL SERVICES", "Tire Rotation | $25.00", "PROMO CODE", "Tap to Add | $0.00",
                "TAXES", "State Sales Tax (MD) | $2.12"), rows());
        assertEquals("$87.11", text(R.id.totalAmountLabel));

        assertEquals(View.VISIBLE, view(R.id.paymentRequiredView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.selectPaymentView).getVisibility());
        click(R.id.scheduleSlickButton);
        assertEquals("Please select your payment method.", dialogText(R.id.descLabel));
        confirmDialog();
        click(R.id.addPaymentMethodButton);
        waitForScreen(AddCardScreen.class);
        fillCard("4242424242424242", "1230");
        click(R.id.addCardButton);
        waitForScreen(OrderSummaryScreen.class);
        assertEquals(View.VISIBLE, view(R.id.selectPaymentView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.paymentRequiredView).getVisibility());
        assertEquals("Visa ************4242", text(R.id.cardInfoLabel));
    }

    /**
     * The default card runs out at the end of this month: a service next month is refused, and
     * CHANGE opens the payment options, where another card becomes the default the summary shows.
     */
    @Test
    public void cardExpiringBeforeServiceIsRefused() {
        String thisMonth = new SimpleDateFormat("MMyy", Locale.US).format(Calendar.getInstance().getTime());
        userWithCardAndVehicle("summary-expiry@example.com", thisMonth);
        Calendar nextMonth = Calendar.getInstance();
        nextMonth.add(Calendar.MONTH, 1);
        nextMonth.set(Calendar.DAY_OF_MONTH, 1);
        bookUpToSummary("oil_change", null, nextMonth);
        assertEquals("Visa ************4242", text(R.id.cardInfoLabel));

        click(R.id.scheduleSlickButton);
        assertEquals("Your payment method expires before the service schedule date. Please select a payment method that expires after the service schedule date.",
                dialogText(R.id.descLabel));
        confirmDialog();
        assertTrue(screen() instanceof OrderSummaryScreen);
        assertTrue(VehicleSchedule.ScheduleStatus.confirmed.ordinal()
                != BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getStatus());

        click(R.id.editPaymentMethodButton);
        waitForScreen(PaymentOptionsScreen.class);
        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);
        fillCard("5555555555554444", "1230");
        click(R.id.addCardButton);
        waitForScreen(PaymentOptionsScreen.class);
        ListView cards = view(R.id.creditCardsList);
        cards.getChildAt(1).findViewById(R.id.defaultButton).performClick();
        waitFor("the default to change", () -> BackendHandler.getInstance().getStripeHandler().getDefaultCard().last4().equals("4444"));
        run(500);
        click(R.id.backButton);
        waitForScreen(OrderSummaryScreen.class);
        assertEquals("MasterCard ************4444", text(R.id.cardInfoLabel));
    }

    /**
     * The promo row opens PromoCode: a malformed code, a coupon Stripe holds as invalid and one it
     * does not know are refused with the code's messages; SAVE10 takes 10% off the services
     * before tax ($8.50), and FIVEOFF, put in its place, $5.00.
     */
    @Test
    public void promoCodeLowersTotal() {
        userWithCardAndVehicle("summary-promo@example.com", "1230");
        bookUpToSummary("oil_change", "Tire Rotation", Calendar.getInstance());
        assertEquals("$87.11", text(R.id.totalAmountLabel));

        openPromoCode();
        type(R.id.promoCodeText, "SAVE-10!");
        click(R.id.applyCodeButton);
        assertEquals("Please enter a valid code.", ((TextView) view(R.id.promoCodeText)).getError().toString());

        applyCode("SUMMER20");
        assertEquals("Entered code is not valid.", dialogText(R.id.descLabel));
        confirmDialog();

        // Stripe's answer to an unknown code is shown (under the code's own refusal)
        applyCode("NOPE99");
        assertTrue(shownTexts().contains("No such coupon: NOPE99"));
        assertTrue(screen() instanceof PromoCodeScreen);
        assertEquals(null, BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPromoCode());

        applyCode("SAVE10");
        waitForScreen(OrderSummaryScreen.class);
        assertEquals("SAVE10 (Tap to change) | $8.50", rows().get(3));
        assertEquals("$78.61", text(R.id.totalAmountLabel));

        openPromoCode();
        applyCode("FIVEOFF");
        waitForScreen(OrderSummaryScreen.class);
        assertEquals("FIVEOFF (Tap to change) | $5.00", rows().get(3));
        assertEquals("$82.11", text(R.id.totalAmountLabel));
    }

    // region helpers

    /** Signs up, adds a card (MMYY expiry) from the menu, then a vehicle; ends on the dashboard. */
    private void userWithCardAndVehicle(String email, String expiry) {
        signUp(email);
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
        click(R.id.paymentOptionsButton);
        waitForScreen(PaymentOptionsScreen.class);
        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);
        fillCard("4242424242424242", expiry);
        click(R.id.addCardButton);
        waitForScreen(PaymentOptionsScreen.class);
        click(R.id.backButton);
        waitForScreen(MenuScreen.class);
        click(R.id.menuButton);
        waitForScreen(WelcomeScreen.class);
        addVehicle(VIN, "Daily");
    }

    private void fillCard(String number, String expiry) {
        type(R.id.name, "Ada Lovelace");
        type(R.id.cardNumber, number);
        type(R.id.expiry, expiry);
        type(R.id.cvc, "123");
        type(R.id.zipCode, "21201");
    }

    /**
     * From the dashboard: the schedule button, the place, the package (its first level), an
     * add-on by name (or none), the first free slot on or after the day; ends on OrderSummary.
     */
    private void bookUpToSummary(String packageName, String addon, Calendar notBefore) {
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
    private void tapDay(String day) {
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
    private void settle(long ms) {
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

    /** Taps the PROMO CODE row's title. */
    private void openPromoCode() {
        ListView list = view(R.id.listView);
        list.setSelection(3);
        run(100);
        list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.title).performClick();
        waitForScreen(PromoCodeScreen.class);
    }

    /** Types the code and applies it; waits for the answer, which takes the indicator down. */
    private void applyCode(String code) {
        Dialog before = dialog();
        type(R.id.promoCodeText, code);
        click(R.id.applyCodeButton);
        waitFor("the coupon check", () -> (dialog() != before && !(dialog() instanceof SlickActivityIndicator))
                || !(screen() instanceof PromoCodeScreen));
        run(500);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the indicator stays up", shown instanceof SlickActivityIndicator && shown.isShowing());
        }
    }

    /** The summary's list as shown: section titles, and rows as "title | amount". */
    private List<String> rows() {
        ListView list = view(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView subtitle = row.findViewById(R.id.subtitle);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            rows.add(subtitle == null ? title : title + " | " + subtitle.getText());
        }
        return rows;
    }

    /** The texts of the dialogs on screen. */
    private List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView desc = shown.findViewById(R.id.descLabel);
            if (shown.isShowing() && desc != null) {
                texts.add(desc.getText().toString());
            }
        }
        return texts;
    }

    private void confirmDialog() {
        dialog().findViewById(R.id.primaryButton).performClick();
        run(500);
    }
    // endregion
}
