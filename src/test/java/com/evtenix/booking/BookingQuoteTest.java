package com.evtenix.booking;

import android.app.Dialog;
import android.widget.TextView;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.v1.screens.ChooseServiceTypeScreen;
import com.evtenix.mobile.ui.v1.screens.QuoteRequestScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.evtenix.standin.StandInServer;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: a brake or tire quote asked for from the service types, sent to the web back end. */
public class BookingQuoteTest extends BookingRun {

    @Test
    public void brakeQuoteIsRequested() {
        openMap("quote-brakes@example.com");
        chooseTypedPlace();
        // The quote screen that follows must show brake text, so this relies on the brake type
        // being row 2 of the service list.
        tapRow(R.id.listView, 2);
        click(R.id.nextStepButton);
        waitForScreen(QuoteRequestScreen.class);
        assertEquals("401 E Pratt St, Baltimore, MD 21202", text(R.id.locationLabel));
        assertTrue(text(R.id.descLabel).startsWith("Slick mobile brake service provides tremendous value"));

        click(R.id.contactMeButton);
        waitForScreen(VehicleDashboardScreen.class);
        assertTrue(shown("Quote Request", "We have received your quote request, a Slick representative will contact you soon!"));
        JsonObject quote = quoteOf("quote-brakes@example.com");
        assertEquals("Ada", quote.get("first_name").getAsString());
        assertEquals("Lovelace", quote.get("last_name").getAsString());
        assertEquals(VIN, quote.get("vin").getAsString());
        assertEquals("brakes", quote.get("package").getAsString());
        // JsonElement equality compares structure, so the key order in the sent body does not
        // matter.
        assertEquals(JsonParser.parseString("{\"Address\":\"401 E Pratt St, Baltimore, MD 21202\",\"City\":\"Baltimore\","
                + "\"State\":\"MD\",\"Zip\":\"21202\"}"), quote.get("YourLocation"));
        assertNull(quote.get("PopupShopLocationId"));
    }

    /**
     * At a pop-up shop the quote names the shop; a request the back end refuses shows an error and
     * keeps the screen, so the user can send it again.
     */
    @Test
    public void tireQuoteAtPopupShopRetriesAfterAFailure() {
        openMap("quote-tires@example.com");
        click(R.id.shopsButton);
        // Row 1 of the shop list must be Towson Center Lot B, as the location label checked below
        // expects.
        rows(R.id.popupShopsListView).get(1).performClick();
        run(500);
        click(R.id.nextButton);
        waitForScreen(ChooseServiceTypeScreen.class);
        tapRow(R.id.listView, 3);
        click(R.id.nextStepButton);
        waitForScreen(QuoteRequestScreen.class);
        assertEquals("Towson Center Lot B", text(R.id.locationLabel));
        assertTrue(text(R.id.descLabel).startsWith("Slick mobile tire replacement service provides tremendous value"));

        // run(500) lets the database change reach the app before the button is tapped; otherwise
        // the old URL would still be used.
        FirebaseDatabase.getInstance().getReference("_config/slickV2/requestQuoteURL").setValue(server.url() + "/web/quotes/");
        run(500);
        click(R.id.contactMeButton);
        // The error shows only after the request finishes, so the test polls for it instead of
        // asserting at once.
        waitFor("the error", () -> dialog().isShowing() && "ERROR".equals(dialogText(R.id.titleLabel)));
        assertEquals("Something went wrong, please try again later!", dialogText(R.id.descLabel));
        clickInDialog(R.id.primaryButton);
        assertTrue(screen() instanceof QuoteRequestScreen);
        // The refused request must leave no body from this account among the recorded quotes.
        assertFalse(StandInServer.received("quote").toString().contains("quote-tires@example.com"));

        FirebaseDatabase.getInstance().getReference("_config/slickV2/requestQuoteURL").setValue(server.url() + "/web/quote/");
        run(500);
        click(R.id.contactMeButton);
        waitForScreen(VehicleDashboardScreen.class);
        JsonObject quote = quoteOf("quote-tires@example.com");
        assertEquals("tires", quote.get("package").getAsString());
        // With a shop chosen, its id takes the place of the address object, which is absent.
        assertEquals(102, quote.get("PopupShopLocationId").getAsInt());
        assertNull(quote.get("YourLocation"));
    }

    /** Whether a dialog with the title and text was shown (the dashboard may show its own since). */
    private static boolean shown(String title, String text) {
        // The list holds every dialog shown so far, so a dialog already covered by a later one
        // still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleLabel = dialog.findViewById(R.id.titleLabel);
            TextView descLabel = dialog.findViewById(R.id.descLabel);
            if (titleLabel != null && title.equals(titleLabel.getText().toString())
                    && descLabel != null && text.equals(descLabel.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The quote request the web back end received from the account. */
    private static JsonObject quoteOf(String email) {
        // Bodies from other accounts may be recorded too, so the email picks this test's request,
        // and the first match wins.
        for (String body : StandInServer.received("quote")) {
            JsonObject quote = JsonParser.parseString(body).getAsJsonObject();
            if (email.equals(quote.get("email").getAsString())) {
                return quote;
            }
        }
        throw new AssertionError("no quote from " + email + " in " + StandInServer.received("quote"));
    }
}
