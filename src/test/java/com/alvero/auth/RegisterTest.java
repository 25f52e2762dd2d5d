/*
 * Robolectric tests of account creation. They cover the landing screen, the name, email and
 * password steps, the branch taken when the email already exists, a name that arrives prefilled,
 * the validation that enables each step's Next button, and the terms and privacy links. Screens
 * are shown and followed through AuthScreens against a stub server started once per class. The
 * session is cleared before each test and every shown screen is closed after it.
 */
package com.alvero.auth;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvero.R;
import com.alvero.activity.LoginActivity;
import com.alvero.activity.PrivacyActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.activity.RegisterEmailActivity;
import com.alvero.activity.RegisterEmailFoundActivity;
import com.alvero.activity.RegisterNameActivity;
import com.alvero.activity.RegisterPasswordActivity;
import com.alvero.activity.UserAgreementActivity;
import com.alvero.model.CreateAccount;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.alvero.auth.AuthScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Creating an account step by step, the checks each step makes, and the links of the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass public static void startServer() { StubServer.start(); }

    /** A session left by an earlier test class would skip the sign-in screens. */
    @Before public void signOut() { SessionManager.getInstance().logout2(); }

    /**
     * closeAll also ends any session the test made, whether the test passed or failed.
     */
    @After public void close() { closeAll(); }

    @Test public void registeringInStepsSignsTheNewAccountIn() throws Exception {
        // Starts from the app's launch and reaches the landing screen the way a user would,
        // through the drawer.
        Activity landing = landingFromTheDrawer();
        tap(landing, R.id.register_landing_email_button);
        Activity name = follow(RegisterNameActivity.class);
        type(name, R.id.register_first_name, "Eve");
        type(name, R.id.register_last_name, "Ray");
        // Each Next tap must start the following step's screen, or follow() throws.
        tap(name, R.id.register_next_step);
        Activity email = follow(RegisterEmailActivity.class);
        type(email, R.id.register_email, "eve.ray@example.com");
        tap(email, R.id.register_next_step);
        Activity password = follow(RegisterPasswordActivity.class);
        type(password, R.id.register_password, "secret123");
        tap(password, R.id.register_next_step);

        // Creating the account and signing in finish off the main thread, so the test polls for
        // the current user.
        waitFor(() -> SessionManager.getInstance().currentUser != null);
        assertEquals("Eve", SessionManager.getInstance().currentUser.getFirstName());
        assertEquals("eve.ray@example.com", SessionManager.getInstance().getValidUserCredential().email);
        // Earlier step intents were already drained by follow(), so only what sign-in started is
        // left, and that must be just the restaurant list.
        assertEquals(Arrays.asList("RestaurantListActivity"), names(started()));
    }

    @Test public void aTakenEmailLeadsToSigningInWithThatAccount() throws Exception {
        // The account is created beforehand, so the email step meets an address that is already
        // taken.
        register("tia@example.com", "secret12", "Tia", "Ko", null);
        // The names are set here because the test skips the name step and shows the email step
        // directly.
        CreateAccount.getInstance().setFirstName("Tia");
        CreateAccount.getInstance().setLastName("Ko");
        Activity email = show(RegisterEmailActivity.class, intent(RegisterEmailActivity.class, 0));
        type(email, R.id.register_email, "tia@example.com");
        tap(email, R.id.register_next_step);
        Activity password = follow(RegisterPasswordActivity.class);
        type(password, R.id.register_password, "another12");
        tap(password, R.id.register_next_step);

        // The taken address is only reported after the password step reaches the server.
        // peekNextStartedActivity waits for a screen to be queued and leaves the intent in place
        // for follow().
        waitFor(() -> shadowOf(password.getApplication()).peekNextStartedActivity() != null);
        Activity found = follow(RegisterEmailFoundActivity.class);
        // The found screen takes the existing password, secret12, not the new one, and must sign
        // into the existing account.
        type(found, R.id.register_password, "secret12");
        tap(found, R.id.register_next_step);
        waitFor(() -> SessionManager.getInstance().currentUser != null);
        assertEquals("tia@example.com", SessionManager.getInstance().currentUser.getEmail());
        assertEquals(Arrays.asList("RestaurantListActivity"), names(started()));
    }

    @Test public void aFacebookNameWithoutASurnameFillsTheFirstNameAndAsksForTheLastName() {
        CreateAccount.getInstance().setFirstName("Eve");
        // With only a first name set, the screen must prefill it and keep Next disabled until a
        // last name is typed.
        CreateAccount.getInstance().setLastName(null);
        Activity name = show(RegisterNameActivity.class, intent(RegisterNameActivity.class, 0));
        assertEquals("Eve", ((EditText) name.findViewById(R.id.register_first_name)).getText().toString());
        assertFalse(name.findViewById(R.id.register_next_step).isEnabled());
        type(name, R.id.register_last_name, "Ray");
        assertTrue(name.findViewById(R.id.register_next_step).isEnabled());
        // The names are reset so they don't prefill the name screen in later tests.
        CreateAccount.getInstance().reset();
    }

    @Test public void eachStepAcceptsOnlyFilledAndValidFields() {
        Activity name = show(RegisterNameActivity.class, intent(RegisterNameActivity.class, 0));
        type(name, R.id.register_first_name, "Eve");
        // One name alone leaves Next disabled, and both are needed.
        assertFalse(name.findViewById(R.id.register_next_step).isEnabled());
        type(name, R.id.register_last_name, "Ray");
        assertTrue(name.findViewById(R.id.register_next_step).isEnabled());

        Activity email = show(RegisterEmailActivity.class, intent(RegisterEmailActivity.class, 0));
        // An address with no dot after the @ is refused.
        type(email, R.id.register_email, "eve@example");
        assertFalse(email.findViewById(R.id.register_next_step).isEnabled());
        type(email, R.id.register_email, "eve@example.com");
        assertTrue(email.findViewById(R.id.register_next_step).isEnabled());

        Activity password = show(RegisterPasswordActivity.class, intent(RegisterPasswordActivity.class, 0));
        // Each refused password breaks one rule: seven characters, no digit, no letter, or a
        // space. The accepted abcdefg1 has eight characters with both letters and a digit.
        for (String refused : new String[] {"abc1234", "abcdefgh", "12345678", "abc 12345"}) {
            type(password, R.id.register_password, refused);
            assertFalse(refused, password.findViewById(R.id.register_next_step).isEnabled());
        }
        type(password, R.id.register_password, "abcdefg1");
        assertTrue(password.findViewById(R.id.register_next_step).isEnabled());

        Activity login = show(LoginActivity.class, intent(LoginActivity.class, 0));
        // The sign-in button stays disabled for the incomplete address, even with a password
        // typed.
        type(login, R.id.username_edit, "eve@example");
        type(login, R.id.password_edit, "x");
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
    }

    @Test public void theLandingScreenLinksTheTermsAndThePrivacyPolicy() {
        Activity landing = show(RegisterActivity.class, intent(RegisterActivity.class, 0));
        // Each link is tapped on the same landing screen and must start a screen whose WebView has
        // loaded some URL; the URL itself is not checked.
        tap(landing, R.id.register_landing_terms_of_use_button);
        Activity terms = follow(UserAgreementActivity.class);
        assertNotNull(shadowOf((WebView) terms.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl());
        tap(landing, R.id.register_landing_privacy_policy_button);
        Activity privacy = follow(PrivacyActivity.class);
        assertNotNull(shadowOf((WebView) privacy.findViewById(R.id.privacy_policy_webview)).getLastLoadedUrl());
    }
}
