package com.alvero.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvero.Screens;
import com.alvero.model.PromoCodeResult;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTRPromoCode;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrderSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.UsersService;
import com.alvero.stubserver.StubServer;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the order review screens leave behind for checkout, against the replacement server: a
 * signed-in user with a saved card and a carryout order of one coffee (2.25) at the all-night diner.
 */
final class PaymentScreens {

    static User user;

    /** A fresh order store, nobody's promo code, and a signed-in user with one saved card. */
    static void signIn(String email) throws Exception {
        StubServer.start();
        // As at the app's start: the stored session (none in a fresh test) is read first.
        SessionManager.getInstance().initialize();
        Field instance = WTROrderedItemsStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        SelectedRecentOrder.getInstance().setSelectedRecentOrder(null);
        WTRPromoCode.getInstance().setPromoCode("");
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        NewUser newUser = new NewUser();
        newUser.setEmail(email);
        newUser.setPassword("secret1");
        newUser.setFirstName("Pat");
        newUser.setLastName("Lee");
        User created = UsersApiClient.getInstance().createUser(newUser).toBlocking().first().body();
        NewCard card = new NewCard();
        card.setNonce("tokencc_1111_12/2030_" + Math.abs(email.hashCode()));
        new UsersService() { }.createCard("Bearer " + created.getToken().getAccessToken(), created.getId(), card).toBlocking().first();
        UserLogin login = new UserLogin();
        login.setEmail(email);
        login.setPassword("secret1");
        user = SessionManager.getInstance().login(login).toBlocking().first().body();
        SessionManager.getInstance().currentUser = user;
        // The app's own (client-credentials) token, as the restaurant screens fetch it.
        RestaurantsService.getInstance().authenticate().toBlocking().first();
    }

    /** The diner as the restaurant screens store it, and an order of one coffee created on the server. */
    static WTROrderedItemsStore coffeeOrder() throws Exception {
        Screens.v2(handler -> WTRAPIv2Service.getInstance().fetchRestaurant(105L, handler));
        WTRRestaurant diner = Screens.session().restaurantDao.load(105L);
        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setOrderedRestaurant(diner);
        WTRMenuItem coffee = new WTRMenuItem(420, false, null, "Coffee", false, null, 0, null, false, false, null,
                false, -1L, 0, null, "2.25", false, 0, -1.0, false, false);
        store.addOrderedItem(new WTROrderedItem(diner, null, null, coffee, "2.25", ""), store.getCurrentUserKey());
        Order order = OrdersService.getInstance(RuntimeEnvironment.getApplication()).createOrder(store.convertToNewOrder()).toBlocking().first().body();
        store.setOrderId(order.getId());
        store.setOrderCreated(true);
        store.setCheckType(WTROrderedItemsStore.CHECK_TYPE_INDIVIDUAL);
        store.setOwnsCheck(true);
        store.setOrderMethod(WtrOrderMethod.ORDER_METHOD_CARRYOUT);
        store.setCustomerTelephoneNumber("(555) 123-4567");
        NewSubmission submission = new NewSubmission();
        submission.setLeaderSubmission(new NewMemberSubmission());
        submission.setOrderSubmission(new NewOrderSubmission());
        submission.getOrderSubmission().setOrderType("carryout");
        store.setNewSubmission(submission);
        return store;
    }

    /** Submits the store's order straight to the server with the saved card, as checkout does. */
    static Order submit(WTROrderedItemsStore store) {
        NewSubmission submission = store.getNewSubmission();
        NewFinancials financials = new NewFinancials();
        financials.setCreditCard(new CreditCard());
        financials.getCreditCard().setPaymentToken(user.getCards().get(0).getToken());
        financials.setGratuity(0.50);
        submission.getLeaderSubmission().setFinancials(financials);
        return OrdersService.getInstance(RuntimeEnvironment.getApplication()).submitOrder(store.getOrderId(), submission).toBlocking().first().body();
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T show(Class<T> screen) {
        return show(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The class names of the screens started since the last look, in the order they were started. */
    static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); next != null;
             next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            names.add(0, next.getComponent().getShortClassName().replace(".activity.", ""));
        }
        return names;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (and lets the server's threads work) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }
}
