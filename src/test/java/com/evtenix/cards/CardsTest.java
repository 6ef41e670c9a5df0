/*
 * Drives the payment-card screens under Robolectric exactly as a user would, starting from a fresh
 * sign-up and the menu's payment options, then adding, checking, defaulting and removing cards
 * through the forms. The tests read results back from what is laid out on screen: the private
 * helpers turn the card list into CreditCardCell rows, read each row's texts and drawable resource
 * ids, and read the default tick from the checkbox image. They also cross-check app state held by
 * the BackendHandler singleton and the paymentId stored in Firebase. logInAgain must sign out
 * before the restart so that the next session starts logged out.
 */
package com.evtenix.cards;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.model.database.VehicleSchedule;
import com.evtenix.mobile.ui.subviews.CreditCardCell;
import com.evtenix.mobile.ui.v1.screens.AddCardScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.mobile.ui.v1.views.SlickActivityIndicator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.stripe.android.model.Card;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment cards from the menu: list and default (job 24), add (25), view and remove (26). */
public class CardsTest extends AppRun {

    /**
     * Two cards are added and then reloaded in a new session. The test checks names, last four
     * digits, expiry and brand icons, then confirms that ticking the second card moves the
     * default. The change must survive both reopening the screen and another new session.
     */
    @Test
    public void listedCardBecomesDefault() {
        openPaymentOptions("cards-default@example.com");
        addCard("4242424242424242", "1230");
        // Expiry is typed as MMYY digits, so "1131" comes back as "Exp 11/31".
        addCard("5555555555554444", "1131");

        // A later session lists the saved cards from Stripe, oldest first; the first card added
        // is the customer's default
        logInAgain("cards-default@example.com");
        openMenuPaymentOptions();
        // The list fills only once the saved cards arrive, so the test waits for exactly two rows
        // before reading them.
        waitFor("the saved cards", () -> cells().size() == 2);
        List<CreditCardCell> cells = cells();
        assertEquals(2, cells.size());
        assertEquals("Ada Lovelace", cellText(cells.get(1), R.id.name));
        assertEquals("Ending in 4444", cellText(cells.get(1), R.id.last4));
        assertEquals("Exp 11/31", cellText(cells.get(1), R.id.expiry));
        // The cast unboxes the map's Integer so that assertEquals compares two numbers.
        assertEquals((int) Card.BRAND_RESOURCE_MAP.get("MasterCard"), resourceOf(cells.get(1), R.id.cardIcon));
        assertEquals((int) Card.BRAND_RESOURCE_MAP.get("Visa"), resourceOf(cells.get(0), R.id.cardIcon));
        assertEquals(List.of(true, false), defaults());

        cells.get(1).findViewById(R.id.defaultButton).performClick();
        // The indicator stopping marks the end of the default request; run(500) then lets the rows
        // redraw their ticks.
        waitFor("the default to change", () -> !SlickActivityIndicator.isAnimating());
        run(500);
        assertEquals(List.of(false, true), defaults());

        click(R.id.backButton);
        waitForScreen(MenuScreen.class);
        click(R.id.paymentOptionsButton);
        waitForScreen(PaymentOptionsScreen.class);
        assertEquals(List.of(false, true), defaults());

        // After a restart the handlers are fresh, so the tick can only come from stored data, not
        // from what the earlier session remembered.
        logInAgain("cards-default@example.com");
        openMenuPaymentOptions();
        waitFor("the saved cards", () -> cells().size() == 2);
        assertEquals(List.of(false, true), defaults());
    }

    /**
     * A new user has no paymentId. The first card creates a customer whose id starts with "cus_",
     * and that id must also be written to the database.
     */
    @Test
    public void addedCardCreatesCustomerAndShows() {
        openPaymentOptions("cards-add@example.com");
        User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
        assertNull(user.getPaymentId());
        assertEquals(0, cells().size());

        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);
        type(R.id.cardNumber, "4242424242424242");
        TextView number = view(R.id.cardNumber);
        // Index 2 of the compound drawables is the right-hand one, where the brand icon appears
        // while the number is typed.
        assertEquals((int) Card.BRAND_RESOURCE_MAP.get("Visa"),
                shadowOf(number.getCompoundDrawables()[2]).getCreatedFromResId());
        type(R.id.name, "Ada Lovelace");
        type(R.id.expiry, "1230");
        type(R.id.cvc, "123");
        type(R.id.zipCode, "21201");
        click(R.id.addCardButton);
        waitForScreen(PaymentOptionsScreen.class);

        // This is the same User fetched before the card was added, so the test expects that object
        // to be filled in place.
        assertTrue(user.getPaymentId().startsWith("cus_"));
        assertEquals(user.getPaymentId(), storedPaymentId(user.getUid()));
        List<CreditCardCell> cells = cells();
        assertEquals(1, cells.size());
        assertEquals("Ending in 4242", cellText(cells.get(0), R.id.last4));
        assertEquals("Exp 12/30", cellText(cells.get(0), R.id.expiry));
    }

    /**
     * Each bad value is checked and then corrected right away, so that only one field is wrong at
     * a time.
     */
    @Test
    public void cardChecksRefuseBadInput() {
        openPaymentOptions("cards-checks@example.com");
        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);
        fillCard("4242424242424242", "1230");
        assertTrue(view(R.id.addCardButton).isEnabled());

        // A number that fails the Luhn check
        type(R.id.cardNumber, "4242424242424241");
        assertRefused(R.id.cardNumber, "Invalid card number.");
        type(R.id.cardNumber, "4242424242424242");

        // An expiry in the past, typed as digits and shown as MM/YY
        type(R.id.expiry, "0120");
        assertEquals("01/20", text(R.id.expiry));
        assertRefused(R.id.expiry, "Invalid exp date.");
        type(R.id.expiry, "1230");

        // A two-digit CVC
        type(R.id.cvc, "12");
        assertRefused(R.id.cvc, "Invalid code.");
        type(R.id.cvc, "123");
        assertTrue(view(R.id.addCardButton).isEnabled());
    }

    @Test
    public void leavingTheFormAsksFirst() {
        openPaymentOptions("cards-back@example.com");
        click(R.id.addCardButton);
        waitForScreen(AddCardScreen.class);

        // Part filled: a warning, and "Stay Here" keeps the form
        type(R.id.name, "Ada Lovelace");
        // Only the name is filled here, which counts as part filled.
        click(R.id.backButton);
        assertEquals("WARNING", dialogText(R.id.titleLabel));
        dialog().findViewById(R.id.secondaryButton).performClick();
        run(500);
        assertTrue(screen() instanceof AddCardScreen);

        // Complete: an offer to add the card, which adds it
        type(R.id.cardNumber, "4242424242424242");
        type(R.id.expiry, "1230");
        type(R.id.cvc, "123");
        type(R.id.zipCode, "21201");
        click(R.id.backButton);
        // With every field valid, back offers to add the card instead of warning.
        assertEquals("ADD CARD", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(PaymentOptionsScreen.class);
        assertEquals(1, cells().size());
    }

    /**
     * Opening a saved card shows it read-only with the number and CVC masked, and the bottom
     * button becomes a removal.
     */
    @Test
    public void viewedCardIsRemoved() {
        openPaymentOptions("cards-remove@example.com");
        addCard("4242424242424242", "1230");

        cells().get(0).findViewById(R.id.detailsButton).performClick();
        waitForScreen(AddCardScreen.class);
        assertEquals("CREDIT CARD DETAILS", text(R.id.titleLabel));
        assertEquals("Ada Lovelace", text(R.id.name));
        assertEquals("************4242", text(R.id.cardNumber));
        assertEquals("12/30", text(R.id.expiry));
        assertEquals("***", text(R.id.cvc));
        assertEquals("21201", text(R.id.zipCode));
        assertFalse(view(R.id.cardNumber).isEnabled());
        assertEquals("REMOVE CARD", text(R.id.addCardButton));

        click(R.id.addCardButton);
        assertEquals("REMOVE CARD", dialogText(R.id.titleLabel));
        clickInDialog(R.id.primaryButton);
        waitForScreen(PaymentOptionsScreen.class);
        assertEquals(0, cells().size());
        // The handler's own list must empty too, not only the on-screen rows.
        assertTrue(BackendHandler.getInstance().getStripeHandler().getAvailablePaymentOptions().isEmpty());
    }

    /**
     * With a confirmed service in June 2031, a card that expires before it cannot become the
     * default, and a card cannot go while no other card outlasts the service.
     */
    @Test
    public void confirmedServiceGuardsCards() {
        openPaymentOptions("cards-guard@example.com");
        // The service is 15 June 2031 at 10:00, so a card outlasts it only if it expires after
        // June 2031.
        confirmService(2031, Calendar.JUNE, 15);

        addCard("4242424242424242", "1232");
        // The only card (Dec 2032) is the last one valid for the service, so its removal is
        // refused.
        assertRemovalRefused(0);

        addCard("5555555555554444", "1233");
        // Expiry 1230 is Dec 2030, before the service, so this Amex can never become the default.
        addCard("378282246310005", "1230");
        cells().get(2).findViewById(R.id.defaultButton).performClick();
        assertEquals("Cannot change default card because a service is scheduled after the expiry date of this card",
                dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        assertEquals(List.of(true, false, false), defaults());

        // Removing the default: Stripe makes the newest card (the Amex, expiring first) default,
        // and the app moves the default on to the card that outlasts the service
        removeCard(0);
        assertEquals(2, cells().size());
        assertEquals("Ending in 4444", cellText(cells().get(0), R.id.last4));
        assertEquals(List.of(true, false), defaults());

        // The MasterCard is again the only card outlasting June 2031, so it cannot be removed.
        assertRemovalRefused(0);
    }

    private void openPaymentOptions(String email) {
        signUp(email);
        openMenuPaymentOptions();
    }

    /**
     * A later session: the app started anew (fresh handlers, as in a new process) and the user
     * logged in through the log-in form; ends on Welcome.
     */
    private void logInAgain(String email) {
        // Signing out first makes the restarted app start with no user, so logIn has to go through
        // the form.
        FirebaseAuth.getInstance().signOut();
        restart();
        logIn(email, "secret12");
        waitForScreen(WelcomeScreen.class);
    }

    /** Opens the card at the row and confirms its removal. */
    private void openAndRemove(int row) {
        cells().get(row).findViewById(R.id.detailsButton).performClick();
        waitForScreen(AddCardScreen.class);
        click(R.id.addCardButton);
        clickInDialog(R.id.primaryButton);
    }

    private void removeCard(int row) {
        openAndRemove(row);
        waitForScreen(PaymentOptionsScreen.class);
    }

    /**
     * The count is taken before the attempt so the test can show that the refusal removed nothing.
     * Back then leaves the details screen.
     */
    private void assertRemovalRefused(int row) {
        int count = cells().size();
        openAndRemove(row);
        assertEquals("This card cannot be deleted since it is the last valid card required for payment.",
                dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        click(R.id.backButton);
        waitForScreen(PaymentOptionsScreen.class);
        assertEquals(count, cells().size());
    }

    /** The field shows the error once focus leaves it, and the form is not sent. */
    private void assertRefused(int field, String error) {
        // Focusing the field and then the name makes the field lose focus, which is what shows its
        // error. For that reason the field passed in must not be R.id.name.
        view(field).requestFocus();
        view(R.id.name).requestFocus();
        assertEquals(error, ((TextView) view(field)).getError());
        assertFalse(view(R.id.addCardButton).isEnabled());
        click(R.id.addCardButton);
        assertTrue(screen() instanceof AddCardScreen);
        // A stopped indicator shows that no request was sent.
        assertFalse(SlickActivityIndicator.isAnimating());
    }

    /** A confirmed service on the date, put in place through the app's own model and handler. */
    private void confirmService(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the time in millis is exact. The month
        // is Calendar's zero-based constant.
        date.clear();
        date.set(year, month, day, 10, 0);
        VehicleSchedule schedule = new VehicleSchedule();
        schedule.setStatus(VehicleSchedule.ScheduleStatus.confirmed.ordinal());
        schedule.setDateScheduled(date.getTimeInMillis());
        BackendHandler.getInstance().getFirebaseHandler().saveVehicleSchedule(schedule, null);
        // The save finishes in the background; the run lets it land before the test checks that
        // the user has exactly one schedule.
        run(500);
        assertEquals(1, BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getSchedules().size());
    }

    private List<CreditCardCell> cells() {
        ListView list = view(R.id.creditCardsList);
        List<CreditCardCell> cells = new ArrayList<>();
        // getChildCount counts only the rows that are laid out, which covers every card while the
        // list stays short.
        for (int i = 0; i < list.getChildCount(); i++) {
            cells.add((CreditCardCell) list.getChildAt(i));
        }
        return cells;
    }

    /** Whether each row's default box is ticked. */
    private List<Boolean> defaults() {
        List<Boolean> ticked = new ArrayList<>();
        for (CreditCardCell cell : cells()) {
            // A row counts as default when its button shows the checked checkbox drawable.
            ticked.add(resourceOf(cell, R.id.defaultButton) == R.drawable.v1_checkbox_icon);
        }
        return ticked;
    }

    private static String cellText(CreditCardCell cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static int resourceOf(CreditCardCell cell, int id) {
        return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The paymentId under users/{uid} in the database. */
    private String storedPaymentId(String uid) {
        // The one-element array lets the anonymous listener hand its value back. The method
        // returns null if no answer comes within run(100).
        String[] stored = new String[1];
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("paymentId")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = (String) snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        run(100);
        return stored[0];
    }
}
