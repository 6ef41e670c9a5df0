/*
 * Drives sign-up, login, logout, password reset and the sign-up form's legal links through the UI,
 * checking the screen reached, the user BackendHandler holds, the profile written to the database,
 * and the error dialogs and toasts. Most tests make fresh accounts with AppRun's signUp, then
 * leave through the private logOut so the next step starts on the login menu; every account shares
 * the password fillSignUp types.
 */
package com.evtenix.accounts;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evtenix.AppRun;
import com.evtenix.app.R;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.User;
import com.evtenix.mobile.ui.v1.screens.ForgotPasswordScreen;
import com.evtenix.mobile.ui.v1.screens.LoginRegisterMenuScreen;
import com.evtenix.mobile.ui.v1.screens.LoginScreen;
import com.evtenix.mobile.ui.v1.screens.MenuScreen;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.evtenix.mobile.ui.v1.screens.WelcomeScreen;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppRun {

    @Test
    public void startRoutesByLoginState() throws Exception {
        start();
        assertTrue(screen() instanceof LoginRegisterMenuScreen);

        signUp("route@example.com");
        // restart drops the app's handlers but keeps the auth session, so a signed-in user goes
        // straight to Welcome instead of the login menu.
        restart();
        waitForScreen(WelcomeScreen.class);
        assertEquals("route@example.com", BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getEmailAddress());
    }

    @Test
    public void aLoggedInUserWithoutAProfileStartsAtTheLoginMenu() throws Exception {
        signUp("gone@example.com");
        // Deleting the profile node while the auth session stays gives a signed-in user with no
        // profile.
        FirebaseDatabase.getInstance().getReference("users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(null);
        restart();
        // The error dialog shows first; the following run gives the app time to fall back to the
        // login menu.
        waitFor("the profile error", () -> "Unable to locate User Profile.".equals(dialogText()));
        run(4000);
        assertTrue(screen() instanceof LoginRegisterMenuScreen);
    }

    @Test
    public void createAccountWritesTheUserAndLandsOnWelcome() {
        signUp("ada@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        User user = BackendHandler.getInstance().getFirebaseHandler().getCurrentUser();
        assertEquals("ada@example.com", user.getEmailAddress());
        assertEquals(uid, user.getUid());

        // stored reads the node through a database listener, so the profile comes back as a map
        // keyed by field name.
        Map<?, ?> profile = (Map<?, ?>) stored("users/" + uid);
        assertEquals("Ada", profile.get("firstName"));
        assertEquals("Lovelace", profile.get("lastName"));
        assertEquals("ada@example.com", profile.get("emailAddress"));
        // The ten digits typed are stored formatted: 4105550100 becomes (410)555-0100.
        assertEquals("(410)555-0100", profile.get("phoneNumber"));
        assertEquals("21201", profile.get("zipCode"));
    }

    @Test
    public void createAccountRefusesBadFieldsAndATakenEmail() {
        start();
        click(R.id.createAccountButton);
        waitForScreen(LoginScreen.class);
        // An empty first name fails the form's own check, so the dialog is there right after the
        // click, without waiting, and the screen stays put.
        fillSignUp("", "taken@example.com");
        click(R.id.registerLoginButton);
        assertEquals("There is some missing field above, please enter valid values and try again.", dialogText());
        assertTrue(screen() instanceof LoginScreen);

        fillSignUp("Ada", "not-an-email");
        click(R.id.registerLoginButton);
        assertEquals("There is some missing field above, please enter valid values and try again.", dialogText());
        assertTrue(screen() instanceof LoginScreen);
        // The email field's error is read after focus has entered it and moved on to the password
        // field.
        view(R.id.email).requestFocus();
        view(R.id.password).requestFocus();
        assertEquals("Please enter a valid email address.", String.valueOf(((TextView) view(R.id.email)).getError()));

        // The taken-email case needs an existing account with that address, made and logged out of
        // first.
        signUp("taken@example.com");
        logOut();
        click(R.id.createAccountButton);
        waitForScreen(LoginScreen.class);
        fillSignUp("Ada", "taken@example.com");
        click(R.id.registerLoginButton);
        // The taken-email error comes back from the server, so it is polled for rather than
        // asserted right after the click.
        waitFor("the error dialog", () -> "That email address has already been registered with Slick.".equals(dialogText()));
        assertTrue(screen() instanceof LoginScreen);
    }

    @Test
    public void logInWithEmailAndPassword() {
        signUp("grace@example.com");
        logOut();
        logIn("grace@example.com", "secret12");
        waitForScreen(WelcomeScreen.class);
        assertEquals("grace@example.com", BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getEmailAddress());
    }

    /** After logging out, the former account's profile, changed elsewhere, no longer reaches the app. */
    @Test
    public void logInAfterAnotherAccountLoggedOut() {
        signUp("current@example.com");
        logOut();
        signUp("former@example.com");
        // The former account's uid is kept so its profile can be changed after the other account
        // logs back in.
        String former = FirebaseAuth.getInstance().getCurrentUser().getUid();
        logOut();
        logIn("current@example.com", "secret12");
        waitForScreen(WelcomeScreen.class);
        FirebaseDatabase.getInstance().getReference("users").child(former).child("firstName").setValue("Augusta");
        run(500);
        // The held user is still the account that logged in last.
        assertEquals("current@example.com", BackendHandler.getInstance().getFirebaseHandler().getCurrentUser().getEmailAddress());
    }

    @Test
    public void logInShowsWhyItFailed() {
        signUp("hopper@example.com");
        logOut();
        logIn("hopper@example.com", "wrong-password");
        // A wrong password and an unknown email give different messages, both from the server, so
        // both are polled for.
        waitFor("the error dialog", () -> "We were unable to log you in with that password.".equals(dialogText()));
        assertTrue(screen() instanceof LoginScreen);

        type(R.id.loginEmail, "nobody@example.com");
        type(R.id.loginPassword, "secret12");
        click(R.id.registerLoginButton);
        waitFor("the error dialog", () -> "We were unable to find a Slick user with that email address.".equals(dialogText()));
        assertTrue(screen() instanceof LoginScreen);

        // An incomplete address is refused by the form before any request, so the dialog can be
        // read straight away.
        type(R.id.loginEmail, "hopper@");
        click(R.id.registerLoginButton);
        assertEquals("There is some missing field above, please enter valid values and try again.", dialogText());
    }

    @Test
    public void forgotPasswordSendsTheResetEmail() {
        signUp("reset@example.com");
        logOut();
        click(R.id.loginButton);
        waitForScreen(LoginScreen.class);
        click(R.id.forgotPassword);
        waitForScreen(ForgotPasswordScreen.class);

        // Sending before any address is typed shows no toast and leaves the screen in place.
        click(R.id.sendEmailButton);
        run(500);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof ForgotPasswordScreen);

        // An address without an at sign gets a different toast from the unknown but well-formed
        // address below.
        type(R.id.email, "reset-at-example.com");
        click(R.id.sendEmailButton);
        waitFor("the error toast", () -> "We were unable to find a user with that username and password".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.email, "unknown@example.com");
        click(R.id.sendEmailButton);
        waitFor("the error toast", () -> "We were unable to find a Slick user with that email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof ForgotPasswordScreen);

        type(R.id.email, "reset@example.com");
        click(R.id.sendEmailButton);
        // A known address leads back to the login screen with a success toast.
        waitForScreen(LoginScreen.class);
        assertEquals("Reset password success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        start();
        click(R.id.createAccountButton);
        waitForScreen(LoginScreen.class);
        tapLink(0);
        waitForScreen(WebViewScreen.class);
        assertWebPage("Terms of Service", "https://www.app-vendor.example/termsofservice");
        // From the web page the menu button returns to the sign-up form, where the second link is
        // then tapped.
        click(R.id.menuButton);
        waitForScreen(LoginScreen.class);

        tapLink(1);
        waitForScreen(WebViewScreen.class);
        assertWebPage("Privacy Policy", "https://www.app-vendor.example/privacypolicy");
    }

    @Test
    public void logOutFromTheMenu() {
        signUp("out@example.com");
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
        click(R.id.logoutButton);
        waitForScreen(LoginRegisterMenuScreen.class);
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());

        // A second start of the activity also lands on the login menu, since the session is gone.
        start();
        assertTrue(screen() instanceof LoginRegisterMenuScreen);
    }

    /** From Welcome, logs out through the menu; ends on LoginRegisterMenuScreen. */
    private void logOut() {
        click(R.id.menuButton);
        waitForScreen(MenuScreen.class);
        click(R.id.logoutButton);
        waitForScreen(LoginRegisterMenuScreen.class);
    }

    /** Taps the index-th link (terms of service, privacy policy) in the sign-up form's terms label. */
    private void tapLink(int index) {
        TextView terms = view(R.id.termsLabel);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The label must hold exactly two link spans before one is tapped.
        assertEquals(2, links.length);
        // onClick is called on the span directly, in place of a touch on its text.
        links[index].onClick(terms);
    }

    /**
     * Reads the latest dialog's description label, or null when none is showing, so waitFor can
     * poll it while a request is in flight.
     */
    private String dialogText() {
        if (dialog() == null || !dialog().isShowing()) {
            return null;
        }
        return ((TextView) dialog().findViewById(R.id.descLabel)).getText().toString();
    }

    /**
     * The screen's URL, the URL the WebView last loaded and the title label must all match the
     * expected page.
     */
    private void assertWebPage(String title, String url) {
        WebViewScreen screen = (WebViewScreen) screen();
        assertEquals(url, screen.getUrl());
        assertEquals(title, text(R.id.titleLabel));
        assertEquals(url, shadowOf((android.webkit.WebView) view(R.id.termsWebView)).getLastLoadedUrl());
    }

}
