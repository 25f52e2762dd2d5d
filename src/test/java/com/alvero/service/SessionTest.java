/*
 * Tests of the SessionManager singleton against the stub server: signing in through LoginManager,
 * refreshing a saved login that is no longer valid before an orders request, and fetching the
 * app's own credential when nobody is signed in. Users are created through UsersApiClient with
 * blocking calls. Each test sets the session state it needs by itself (a login, saveCredentials or
 * logout2), since there is no per-test reset.
 */
package com.alvero.service;

import android.os.Looper;

import com.alvero.auth.LoginManager;
import com.alvero.model.WTRApplication;
import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.deliveriesapi.DeliveriesService;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The session: signing in, refreshing an expired login, and the app's own token when nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @BeforeClass public static void startServer() { StubServer.start(); }

    /**
     * Returns the created user's body, whose id and token the tests use, including the refresh
     * token in the refresh test.
     */
    private static User register(String email) {
        NewUser user = new NewUser();
        user.setEmail(email);
        user.setPassword("secret1");
        user.setFirstName("Test");
        user.setLastName("User");
        return UsersApiClient.getInstance().createUser(user).toBlocking().first().body();
    }

    @Test public void signingInKeepsTheUsersToken() throws Exception {
        User user = register("eve@example.com");
        UserLogin login = new UserLogin();
        login.setEmail("eve@example.com");
        login.setPassword("secret1");
        LoginManager loginManager = new LoginManager();
        List<Response<User>> replies = new ArrayList<>();
        // The subscription is made before login starts, so the reply cannot be emitted before
        // anyone is listening.
        loginManager.loginResponses.subscribe(replies::add);
        loginManager.login(login);
        // Up to 1000 rounds of a 10 ms sleep plus a main-looper idle, so work the login posts to
        // the main thread gets to run.
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(200, replies.get(0).code());
        // Signing in must store the access token from the login reply as the valid user
        // credential.
        assertEquals(replies.get(0).body().getToken().getAccessToken(), SessionManager.getInstance().getValidUserCredential().accessToken);
        // A new user's orders come back as an empty list, which shows the stored token is
        // accepted.
        Response<List<Order>> orders = OrdersService.getInstance(WTRApplication.getContext()).getUserOrders(user.getId(), 10, 0).toBlocking().first();
        assertTrue(orders.body().isEmpty());
    }

    @Test public void anExpiredLoginIsRefreshedBeforeAnOrderCall() {
        User user = register("fay@example.com");
        SessionManager session = SessionManager.getInstance();
        // Stores a "stale" access token alongside the user's real refresh token, with values that
        // make getValidUserCredential return null, as the next line checks.
        session.saveCredentials("waitr_user", user.getEmail(), user.getId(), "stale", 0L, user.getToken().getRefreshToken(), -1L);
        assertNull(session.getValidUserCredential());
        // The call can only return 200 if OrdersService gets a fresh token with the refresh token
        // first. Afterwards the credential holds a new access token and refreshPending is cleared.
        Response<List<Order>> orders = OrdersService.getInstance(WTRApplication.getContext()).getUserOrders(user.getId(), 10, 0).toBlocking().first();
        assertEquals(200, orders.code());
        assertNotEquals("stale", session.getValidUserCredential().accessToken);
        assertFalse(session.refreshPending);
    }

    @Test public void withNobodySignedInTheAppTokenIsFetchedFirst() {
        // With no user credential left, the deliveries call has to obtain the app's own "default"
        // credential before it can request.
        SessionManager.getInstance().logout2();
        Response<List<DeliveryArea>> areas = DeliveriesService.getInstance().fetchDeliveryAreas("101").toBlocking().first();
        assertEquals(1, areas.body().size());
        assertEquals("default", SessionManager.getInstance().getAccessCredential().type);
        assertTrue(SessionManager.getInstance().isDemoUser);
    }
}
