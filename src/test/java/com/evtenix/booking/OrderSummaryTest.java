package com.evtenix.booking;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.OrderSummaryScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.PromoCodeScreen;
import com.evtenix.mobile.ui.v1.views.SlickActivityIndicator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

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
        clickInDialog(R.id.primaryButton);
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
        clickInDialog(R.id.primaryButton);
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
        clickInDialog(R.id.primaryButton);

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

    // endregion
}
