/*
 * Static helpers shared by the auth tests, driving screens through Robolectric against the stub
 * server. Accounts are created directly with UsersApiClient, screens are built with
 * ActivityController and tracked in a static list, and started intents are read back from the
 * application's shadow so a test can follow them to the next screen. Each UI action idles the main
 * looper, and waitFor polls for work that finishes off the main thread. closeAll must run after
 * each test, as the test classes do in @After, to destroy the tracked screens and end the session.
 */
package com.alvero.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.alvero.AppStart;
import com.alvero.R;
import com.alvero.activity.LoginActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.facebook.login.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the sign-in screens as a user would, against the replacement server. */
final class AuthScreens {

    /**
     * Extra key under which intent() stores its returnTo number.
     */
    static final String RETURN_TO = "com.alvero.activities.LoginActivity.account_created_return_to";

    /**
     * Controllers of every screen shown through show(). The list is static, so it outlives a test
     * and only closeAll empties it.
     */
    private static final List<ActivityController<?>> open = new ArrayList<>();

    /**
     * Creates the account on the server and returns the response body. A non-null facebookId adds
     * a login identity with that uid, which the Facebook sign-in tests rely on to find the
     * account.
     */
    static User register(String email, String password, String first, String last, String facebookId) {
        NewUser user = new NewUser();
        user.setEmail(email);
        user.setPassword(password);
        user.setFirstName(first);
        user.setLastName(last);
        if (facebookId != null) {
            UserLoginIdentity identity = new UserLoginIdentity();
            identity.setUid(facebookId);
            identity.setToken("facebook-token");
            user.setIdentity(identity);
        }
        // toBlocking().first() waits for the single response, so the account exists before the
        // caller goes on.
        return UsersApiClient.getInstance().createUser(user).toBlocking().first().body();
    }

    static Intent intent(Class<? extends Activity> screen, int returnTo) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(RETURN_TO, returnTo);
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup() takes the activity through creation and resume, so the returned screen is ready
        // for clicks.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        open.add(controller);
        idle();
        return controller.get();
    }

    /** Shows the screen of that class among those started since the last look. */
    static <T extends Activity> T follow(Class<T> screen) {
        // started() drains every pending intent, so intents for other screens are dropped, and
        // only the first match is shown.
        for (Intent next : started()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return show(screen, next);
            }
        }
        throw new AssertionError(screen.getName() + " was not started");
    }

    /** The screens started since the last look (startActivities gives several at once). */
    static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            // Each intent is put at the front, reversing the order in which they are handed back.
            // The tests read the result as start order: index 0 is the bottom of a startActivities
            // stack and the last entry is the newest.
            intents.add(0, next);
        }
        return intents;
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            // Only the activity package prefix is stripped, so classes outside it keep their full
            // name.
            names.add(intent.getComponent().getClassName().replace("com.alvero.activity.", ""));
        }
        return names;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    static void tap(Activity screen, int view) {
        // Asserting isEnabled first stops a test from clicking through a button a user couldn't
        // press.
        assertTrue(screen.findViewById(view).isEnabled());
        screen.findViewById(view).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about five seconds plus idle time. It idles
        // the looper each round so that callbacks posted back from network threads can run, and
        // the final assertTrue fails if the condition still doesn't hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /** From the app's start: the drawer's "Sign In / Register" opens the register landing screen. */
    static Activity landingFromTheDrawer() throws Exception {
        Activity home = AppStart.launch();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.sign_in_sign_out_textview).performClick();
        // The header's text is clicked without opening the drawer, and the click must start
        // RegisterActivity or follow() throws.
        return follow(RegisterActivity.class);
    }

    static Activity signIn(String email, String password, int returnTo) throws Exception {
        Activity screen = show(LoginActivity.class, intent(LoginActivity.class, returnTo));
        type(screen, R.id.username_edit, email);
        type(screen, R.id.password_edit, password);
        tap(screen, R.id.sign_in_button);
        // Sign-in completes asynchronously, so the helper polls the session flag before returning.
        waitFor(() -> SessionManager.getInstance().loggedIn);
        return screen;
    }

    /** Closes the screens of a test and ends its session, a Facebook login too. */
    static void closeAll() {
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
        open.clear();
        // Both the app session and the Facebook SDK login are ended, so the next test starts
        // signed out.
        SessionManager.getInstance().logout2();
        LoginManager.getInstance().logOut();
    }
}
