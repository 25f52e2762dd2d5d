/*
 * Robolectric tests of the session. Logging out through the settings screen must clear the
 * in-memory user, the credential and the stored preference, bring the restaurant list back on top,
 * and reset the drawer header. Credentials persisted with an expired access token must be reloaded
 * by SessionManager.initialize and end up with a new token. Screens are driven through AuthScreens
 * against a stub server started once per class.
 */
package com.alvero.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SettingsActivity;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.stubserver.StubServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.alvero.auth.AuthScreens.*;
import static org.junit.Assert.*;

/** Logging out from the settings, and a stored login coming back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {

    @BeforeClass public static void startServer() { StubServer.start(); }

    /** A session left by an earlier test class would skip the sign-in screens. */
    @Before public void signOut() { SessionManager.getInstance().logout2(); }

    @After public void close() { closeAll(); }

    @Test public void loggingOutFromTheSettingsEndsTheSession() throws Exception {
        register("gus@example.com", "secret12", "Gus", "Hale", null);
        signIn("gus@example.com", "secret12", 0);
        Activity list = follow(RestaurantListActivity.class);
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_6, 0);
        // Performing nav_6 runs the item as a tap would, and the test expects it to start
        // SettingsActivity.
        Activity settings = follow(SettingsActivity.class);
        tap(settings, R.id.settings_fragment_logout);
        // Logout asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SessionManager session = SessionManager.getInstance();
        assertNull(session.currentUser);
        assertNull(session.getUserCredential());
        // The stored user entry must be gone from the preferences, not only the copy in memory.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("alvero_session", Context.MODE_PRIVATE).getString("waitr_user", null));
        List<Intent> started = started();
        // The newest started intent must bring back the restaurant list with
        // FLAG_ACTIVITY_CLEAR_TOP, which drops the screens above it from the back stack.
        Intent home = started.get(started.size() - 1);
        assertEquals(RestaurantListActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The settings screen's own drawer header must already read as signed out.
        View header = ((NavigationView) settings.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sign In / Register", ((TextView) header.findViewById(R.id.sign_in_sign_out_textview)).getText().toString());
    }

    @Test public void aStoredLoginComesBackAtTheNextStartEvenWithAnExpiredToken() throws Exception {
        User user = register("ida@example.com", "secret12", "Ida", "Moss", null);
        SessionManager session = SessionManager.getInstance();
        // The stored access token is replaced by a dummy while the real refresh token from
        // registration is kept, so getting back in needs a refresh.
        session.saveCredentials("waitr_user", user.getEmail(), user.getId(), "expired", -1000L, user.getToken().getRefreshToken(), 60000L);
        session.persistCredentials();

        // The next start: nothing in memory, the stored credentials are read back.
        session.currentUser = null;
        // currentUser was cleared first to stand for a fresh process, so initialize has to read
        // the stored credentials back.
        session.initialize();
        waitFor(() -> session.currentUser != null);
        assertEquals(user.getId(), session.currentUser.getId());
        // A different access token shows that the credential was renewed rather than reused.
        assertNotEquals("expired", session.getValidUserCredential().accessToken);
    }
}
