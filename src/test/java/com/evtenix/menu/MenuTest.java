/*
 * Robolectric tests of the menu and the screens it opens, built on AppRun's helpers. Each test
 * signs up a fresh account under its own email and reaches the menu from Welcome. It then clicks a
 * button and waits for the screen class that button should bring up, returning by the back key or
 * the menu button. The tests also check the labels shown, the intents started for outside pages, a
 * config value written to the Firebase database, and the feedback body that StandInServer records.
 */
package com.evtenix.menu;

import android.content.Intent;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.v1.screens.AboutUsScreen;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.FeedbackScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.PaymentOptionsScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.evtenix.standin.StandInServer;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppRun {

    @Test
    public void menuShowsTheVersionAndLeadsWhereItsButtonsSay() {
        openMenu("menu@example.com");
        assertEquals("1.0 (1)", text(R.id.versionLabel));
        assertEquals("menu@example.com", text(R.id.emailLabel));

        click(R.id.addVehicleButton);
        assertEquals("ARE YOU NEARBY THE VEHICLE?", dialogText(R.id.titleLabel));
        // Add Vehicle first asks in a dialog whether the user is near the vehicle; only the
        // dialog's primary button moves on to AddVehicleScreen.
        dialog().findViewById(R.id.primaryButton).performClick();
        waitForScreen(AddVehicleScreen.class);
        back(MenuScreen.class);

        click(R.id.paymentOptionsButton);
        waitForScreen(PaymentOptionsScreen.class);
        back(MenuScreen.class);

        click(R.id.aboutSlickButton);
        waitForScreen(AboutUsScreen.class);
        back(MenuScreen.class);

        click(R.id.feedbackButton);
        waitForScreen(FeedbackScreen.class);
        back(MenuScreen.class);

        // On the menu, the menu button leads back to Welcome, the screen openMenu started from.
        click(R.id.menuButton);
        waitForScreen(WelcomeScreen.class);
    }

    @Test
    public void aboutUsShowsTheConfiguredTextAndOpensTheSite() {
        openMenu("about@example.com");
        click(R.id.aboutSlickButton);
        waitForScreen(AboutUsScreen.class);
        assertTrue(text(R.id.descLabel).startsWith("Mobile vehicle care at your fingertips"));

        click(R.id.moreButton);
        // Robolectric records the activities the app starts. The More button must have started one
        // that views the server's about page outside the app.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url() + "/web/about", intent.getDataString());

        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
        // Empties the configured About text and lets the app run 500 ms for the change to arrive.
        // The test then expects a different text starting "In today's economy" rather than an
        // empty label.
        FirebaseDatabase.getInstance().getReference("_config/slickV2/aboutUsText").setValue("");
        run(500);
        click(R.id.aboutSlickButton);
        waitForScreen(AboutUsScreen.class);
        assertTrue(text(R.id.descLabel).startsWith("In today's economy"));
    }

    @Test
    public void feedbackIsSentToTheWebBackEnd() {
        openMenu("feedback@example.com");
        click(R.id.feedbackButton);
        waitForScreen(FeedbackScreen.class);
        assertEquals("Tell us how we can improve", text(R.id.descLabel));
        // Counting before sending lets the checks below look only at what this test posts.
        int before = StandInServer.received("feedback").size();

        type(R.id.feedbackText, "Please add Saturday slots.");
        click(R.id.sendButton);
        waitFor("the success dialog", () -> "Thank you for your feedback.".equals(dialogText(R.id.descLabel)));
        List<String> received = StandInServer.received("feedback");
        assertEquals(before + 1, received.size());
        // The list grew by exactly one, so index before holds this test's body.
        JsonObject body = JsonParser.parseString(received.get(before)).getAsJsonObject();
        assertEquals("Please add Saturday slots.", body.get("message").getAsString());
        assertEquals("general", body.get("category").getAsString());
        assertEquals("feedback@example.com", body.get("email").getAsString());
        // The first name is not typed in this test; it is expected from the account that signUp
        // made.
        assertEquals("Ada", body.get("first_name").getAsString());

        dialog().findViewById(R.id.primaryButton).performClick();
        waitForScreen(MenuScreen.class);

        click(R.id.feedbackButton);
        waitForScreen(FeedbackScreen.class);
        // Sending again without typing anything returns to the menu and posts nothing, as the
        // unchanged count below shows.
        click(R.id.sendButton);
        waitForScreen(MenuScreen.class);
        assertEquals(before + 1, StandInServer.received("feedback").size());
    }

    @Test
    public void termsAndPrivacyOpenTheConfiguredPages() {
        openMenu("terms@example.com");
        click(R.id.termsButton);
        waitForScreen(WebViewScreen.class);
        // Terms and privacy both open WebViewScreen, so only the title and URL tell them apart.
        assertWebPage("Terms of Service", server.url() + "/web/terms");
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);

        click(R.id.privacyPolicyButton);
        waitForScreen(WebViewScreen.class);
        assertWebPage("Privacy Policy", server.url() + "/web/privacy");
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
    }

    /** Creates an account and opens the menu from Welcome. */
    private void openMenu(String email) {
        signUp(email);
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
    }

    /** The system back key, then the screen it should reveal. */
    private void back(Class<? extends Path> to) {
        controller.get().onBackPressed();
        waitForScreen(to);
    }

    /**
     * Checks the page three ways: the URL the screen holds, its title label, and, through
     * Robolectric's shadow, the last URL the WebView was asked to load, which shows a load was
     * really requested. Both pages use the same termsWebView view.
     */
    private void assertWebPage(String title, String url) {
        assertEquals(url, ((WebViewScreen) screen()).getUrl());
        assertEquals(title, text(R.id.titleLabel));
        assertEquals(url, shadowOf((android.webkit.WebView) view(R.id.termsWebView)).getLastLoadedUrl());
    }
}
