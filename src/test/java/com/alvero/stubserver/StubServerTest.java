package com.alvero.stubserver;

import android.os.Looper;

import com.alvero.model.orderfirebasemodels.FirebaseOrderStatus;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderRestaurant;
import com.alvero.model.ordermodels.NewOrderSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginRefresh;
import com.alvero.service.retrofit.ordersapi.OrdersClient;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.UsersService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import retrofit2.Response;
import rx.Observable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The replacement server's rules, through the app's own Retrofit clients. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StubServerTest {

    @BeforeClass public static void startServer() { StubServer.start(); }

    /** The server's clock is shared with the other test classes: set it back. */
    @After public void resetClock() { StubServer.clockOffsetMillis = 0; }

    private final OrdersClient orders = new OrdersClient() { };

    private static <T> T ok(Observable<Response<T>> call) {
        Response<T> response = call.toBlocking().first();
        assertEquals(200, response.code());
        return response.body();
    }

    private static String failure(Observable<?> call) {
        try {
            call.toBlocking().first();
        } catch (RuntimeException e) {
            return (e.getCause() != null ? e.getCause() : e).getMessage();
        }
        throw new AssertionError("the call succeeded");
    }

    /** A new user with an email no other test uses (the server is shared by the test classes). */
    private static User register(String name) {
        NewUser user = new NewUser();
        user.setEmail(name + System.nanoTime() + "@example.com");
        user.setPassword("secret1");
        user.setFirstName("Test");
        user.setLastName("User");
        return ok(UsersApiClient.getInstance().createUser(user));
    }

    private static NewOrderItem item(String menuItemId, String optionId, String optionItemId) {
        NewOrderItem item = new NewOrderItem();
        item.setMenuItemId(menuItemId);
        item.setPrice(0.01);
        if (optionId != null) {
            OrderItemModifierItem choice = new OrderItemModifierItem();
            choice.setMenuModifierId(optionId);
            choice.setMenuModifierItemId(optionItemId);
            item.setModifierItems(Collections.singletonList(choice));
        }
        return item;
    }

    /** An order at the all-night diner: pancakes with blueberry syrup (7.99 + 0.50) and a coffee (2.25). */
    private Order newOrder(String bearer) {
        NewOrder order = new NewOrder();
        order.setRestaurant(new NewOrderRestaurant());
        order.getRestaurant().setId("105");
        NewMemberOrder member = new NewMemberOrder();
        member.setItems(Arrays.asList(item("418", "513", "631"), item("420", null, null)));
        order.setMembers(Collections.singletonList(member));
        return ok(orders.createOrder(bearer, order));
    }

    private NewSubmission carryout(String bearer, User user) {
        NewCard card = new NewCard();
        card.setNonce("tokencc_1111_12/30_1");
        Card saved = ok(new UsersService() { }.createCard(bearer, user.getId(), card));
        NewFinancials financials = new NewFinancials();
        financials.setCreditCard(new CreditCard());
        financials.getCreditCard().setPaymentToken(saved.getToken());
        financials.setGratuity(2.0);
        financials.setTotal(1.0);
        NewSubmission submission = new NewSubmission();
        submission.setLeaderSubmission(new NewMemberSubmission());
        submission.getLeaderSubmission().setFinancials(financials);
        submission.setOrderSubmission(new NewOrderSubmission());
        submission.getOrderSubmission().setOrderType("carryout");
        return submission;
    }

    @Test public void loginIsRefusedOnAWrongPassword() {
        User user = register("ann");
        UserLogin login = new UserLogin();
        login.setEmail(user.getEmail());
        login.setPassword("secret2");
        assertTrue(failure(SessionManager.getInstance().login(login)).contains("The password you entered is incorrect."));
        login.setPassword("secret1");
        assertNotNull(ok(SessionManager.getInstance().login(login)).getToken().getAccessToken());
    }

    @Test public void anExpiredTokenIsRefusedUntilTheLoginIsRefreshed() {
        User user = register("bo");
        String bearer = "Bearer " + user.getToken().getAccessToken();
        assertTrue(ok(orders.getUserOrders(bearer, user.getId(), 10, 0)).isEmpty());
        StubServer.advanceClock(user.getToken().getExpiresIn() + 1);
        assertEquals("You are not authorized to do this!", failure(orders.getUserOrders(bearer, user.getId(), 10, 0)));
        UserLoginRefresh refresh = new UserLoginRefresh();
        refresh.setRefreshToken(user.getToken().getRefreshToken());
        User refreshed = ok(SessionManager.getInstance().refreshLogin(refresh));
        assertTrue(ok(orders.getUserOrders("Bearer " + refreshed.getToken().getAccessToken(), user.getId(), 10, 0)).isEmpty());
    }

    @Test public void orderTotalsComeFromTheMenuPrices() {
        User user = register("cy");
        String bearer = "Bearer " + user.getToken().getAccessToken();
        Order order = newOrder(bearer);
        assertEquals(7.99, order.getMembersList().get(0).getItems().get(0).getPrice(), 0.001);
        Financials bill = ok(orders.submitOrder(bearer, order.getId(), carryout(bearer, user)))
                .getMembersList().get(0).getSubmission().getFinancials();
        assertEquals(10.74, bill.getSubtotal(), 0.001);
        assertEquals(1.01, bill.getTax(), 0.001);
        assertEquals(13.75, bill.getTotal(), 0.001);
    }

    @Test public void aSubmissionMovesTheOrderStatus() throws Exception {
        User user = register("di");
        String bearer = "Bearer " + user.getToken().getAccessToken();
        Order order = newOrder(bearer);
        assertNull(order.getSubmission());
        Order submitted = ok(orders.submitOrder(bearer, order.getId(), carryout(bearer, user)));
        assertNotNull(submitted.getSubmission().getSubmittedTimestamp());
        assertTrue(failure(orders.submitOrder(bearer, order.getId(), carryout(bearer, user))).contains("Order has already been submitted."));

        final DataSnapshot[] seen = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReferenceFromUrl(System.getProperty("alvero.firebase.url") + "order_statuses/" + order.getId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) { seen[0] = snapshot; }
                    @Override public void onCancelled(DatabaseError error) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseOrderStatus status = seen[0].getValue(FirebaseOrderStatus.class);
        assertEquals(submitted.getSubmission().getSubmittedTimestamp(), status.getSubmitted_timestamp());
        assertEquals("carryout", status.getOrder_type());
    }
}
