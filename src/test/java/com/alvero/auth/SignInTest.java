/*
 * Robolectric tests of signing in. They cover a wrong password, the return-to screens and the
 * drawer name after success, Facebook sign-in from the landing and login screens, and the
 * reset-password flow. The Facebook cases never reach Facebook: the SDK's executor is replaced by
 * a list, the token and profile are set by hand, and the app's own callback classes are built
 * reflectively and fed a login result and a Graph answer. Screens are driven through AuthScreens
 * against the stub server, with the session cleared before each test and screens closed after it.
 */
package com.alvero.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.LoginActivity;
import com.alvero.activity.RegisterActivity;
import com.alvero.activity.ResetPasswordActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.alvero.auth.AuthScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Signing in with email and password or with Facebook, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @BeforeClass public static void startServer() { StubServer.start(); }

    /** A session left by an earlier test class would skip the sign-in screens. */
    @Before public void signOut() { SessionManager.getInstance().logout2(); }

    @After public void close() { closeAll(); }

    @Test public void aWrongPasswordShowsTheServersError() throws Exception {
        register("ann@example.com", "secret12", "Ann", "Lee", null);
        Activity landing = landingFromTheDrawer();
        // From the landing screen, the sign-in button must start LoginActivity.
        tap(landing, R.id.register_landing_sign_in_button);
        Activity screen = follow(LoginActivity.class);
        type(screen, R.id.username_edit, "ann@example.com");
        type(screen, R.id.password_edit, "secret99");
        tap(screen, R.id.sign_in_button);
        TextView error = (TextView) screen.findViewById(R.id.password_incorrect);
        // The error label only becomes visible after the server answers, so the test polls for it.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The password you entered is incorrect.", error.getText().toString());
        // A failed sign-in must leave no current user.
        assertNull(SessionManager.getInstance().currentUser);
    }

    @Test public void signingInOpensTheReturnToScreenAndTheDrawerShowsTheName() throws Exception {
        register("bob@example.com", "secret12", "Bob", "Stone", null);
        signIn("bob@example.com", "secret12", 2);
        List<Intent> stack = started();
        // With returnTo 2, sign-in is expected to start two screens together, the restaurant list
        // at the bottom and StartGroupActivity above it.
        assertEquals(Arrays.asList("RestaurantListActivity", "StartGroupActivity"), names(stack));
        // Only the bottom screen is shown, to check that its drawer header joins the first and
        // last name.
        Activity home = show(RestaurantListActivity.class, stack.get(0));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Bob Stone", ((TextView) header.findViewById(R.id.user_name_textview)).getText().toString());
    }

    @Test public void theFacebookCallbackWithATokenSignsInTheLinkedAccount() throws Exception {
        // The account is linked to the Facebook uid 10001, the same id the token and profile below
        // carry, so the Facebook sign-in can find it.
        User linked = register("cy@example.com", "secret12", "Cy", "Young", "10001");
        // Facebook's Graph service can't be reached here: its requests stay in this list.
        List<Runnable> sentToFacebook = new ArrayList<>();
        // The executor only collects the SDK's background work and never runs it, which lets the
        // test count what was sent.
        FacebookSdk.setExecutor(sentToFacebook::add);
        AccessToken token = new AccessToken("facebook-token", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("10001", "Cy", null, "Young", "Cy Young", null));

        FragmentActivity landing = show(RegisterActivity.class, intent(RegisterActivity.class, 0));
        // Both callbacks are built around the landing screen's fragment, looked up by its tag.
        Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag("RegisterFragment");
        FacebookCallback<LoginResult> loginCallback = callback("FacebookLoginCallback", fragment);
        // onSuccess is called as the SDK would call it after a login, and it must queue exactly
        // one request.
        loginCallback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
        assertEquals(1, sentToFacebook.size());

        // What the Graph "me" request answers, given to the callback the app made for it.
        GraphRequest.GraphJSONObjectCallback profileCallback = callback("FacebookProfileCallback", fragment, token);
        // The JSON stands for a successful answer, so the error response is null.
        profileCallback.onCompleted(new JSONObject("{\"id\":\"10001\",\"name\":\"Cy Young\",\"email\":\"cy@example.com\"}"), null);
        // The test waits for the profile image as well as the user, and expects the image to
        // mention the Facebook id.
        waitFor(() -> SessionManager.getInstance().currentUser != null && SessionManager.getInstance().currentUser.getProfileImage() != null);
        assertEquals(linked.getId(), SessionManager.getInstance().currentUser.getId());
        assertTrue(SessionManager.getInstance().currentUser.getProfileImage().contains("10001"));
        assertEquals(Arrays.asList("RestaurantListActivity"), names(started()));
    }

    @Test public void aFacebookSignInFromTheLoginScreenKeepsACustomProfilePhoto() throws Exception {
        // The account is linked to uid 10002 and signed in by password so a custom photo can be
        // set through updateUser. It is then signed out, so the Facebook path starts with no
        // session.
        register("kit@example.com", "secret12", "Kit", "Moss", "10002");
        signIn("kit@example.com", "secret12", 0);
        UpdatedUser photo = new UpdatedUser();
        photo.setProfileImage("https://example.com/kit.jpg");
        UsersApiClient.getInstance().updateUser(SessionManager.getInstance().currentUser.getId(), photo).toBlocking().first();
        SessionManager.getInstance().logout2();
        List<Runnable> sentToFacebook = new ArrayList<>();
        FacebookSdk.setExecutor(sentToFacebook::add);
        AccessToken token = new AccessToken("facebook-token", FacebookSdk.getApplicationId(), "10002",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile("10002", "Kit", null, "Moss", "Kit Moss", null));

        FragmentActivity login = show(LoginActivity.class, intent(LoginActivity.class, 0));
        // The login screen's callback is looked up in its LoginFragment by tag.
        FacebookCallback<LoginResult> loginCallback = callback("LoginFragment$4", login.getSupportFragmentManager().findFragmentByTag("LoginFragment"));
        loginCallback.onSuccess(new LoginResult(token, new HashSet<>(token.getPermissions()), Collections.<String>emptySet()));
        assertEquals(1, sentToFacebook.size());
        // The profile callback is nested in the login callback, so the outer instance comes first
        // among the constructor arguments, followed by the token.
        GraphRequest.GraphJSONObjectCallback profileCallback = callback("LoginFragment$4$2", loginCallback, token);
        profileCallback.onCompleted(new JSONObject("{\"id\":\"10002\",\"name\":\"Kit Moss\",\"email\":\"kit@example.com\"}"), null);
        View progress = login.findViewById(R.id.login_progress_container);
        // The progress container going away marks the end of the sign-in work on this screen.
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The photo set earlier must survive the Facebook sign-in rather than be replaced.
        assertEquals("https://example.com/kit.jpg", SessionManager.getInstance().currentUser.getProfileImage());
    }

    @Test public void aForgottenPasswordIsResetByEmail() throws Exception {
        register("dee@example.com", "secret12", "Dee", "Park", null);
        Activity login = show(LoginActivity.class, intent(LoginActivity.class, 0));
        tap(login, R.id.login_forgot_password);
        Activity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.email_edit_text, "dee@example.com");
        tap(reset, R.id.reset_password_button);
        // The reset screen must finish with RESULT_OK once the server has accepted the email.
        waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        // The result is handed to the login screen through its shadow, matched by the reset
        // screen's intent, and the login screen must then show its confirmation dialog.
        shadowOf(login).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("An email has been sent to the email that you provided.", shadowOf(dialog).getMessage().toString());
    }

    /** The Facebook callbacks are package-private classes of the sign-in screens; LoginFragment's are anonymous. */
    @SuppressWarnings("unchecked")
    private static <T> T callback(String name, Object... arguments) throws Exception {
        // The first declared constructor is used whatever its parameters, and setAccessible allows
        // a non-public one. The arguments must fit it, including the enclosing instance of a
        // nested class, or newInstance throws.
        for (Constructor<?> constructor : Class.forName("com.alvero.fragment." + name).getDeclaredConstructors()) {
            constructor.setAccessible(true);
            return (T) constructor.newInstance(arguments);
        }
        throw new AssertionError(name);
    }
}
