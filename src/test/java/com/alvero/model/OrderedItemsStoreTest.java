/*
 * Checks the cart rules of WTROrderedItemsStore: how option choices change the price and the sent
 * order, how tax, delivery fee, discount and check type make up the totals, which removals are
 * refused and with what error, and how the restaurant is saved across a restart. The store, the
 * session and the promo code are singletons shared by every test, so freshStore resets all three
 * before each one. It also builds a restaurant with id 7 and a 10% tax rate. Each test then builds
 * its items with the item helper, and a tax rate of -1.0 there leaves the item on the restaurant's
 * rate.
 */
package com.alvero.model;

import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The cart rules of WTROrderedItemsStore that ordering, review and payment rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderedItemsStoreTest {

    private WTRRestaurant restaurant;
    private WTROrderedItemsStore store;
    /**
     * Filled by recorder in call order: "removed" for each success, or the error string for each
     * failure, so a test can check outcomes by index.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final WTROrderedItemsStore.RemoveItemCompletionHandler recorder = new WTROrderedItemsStore.RemoveItemCompletionHandler() {
        @Override
        public void onSuccess() {
            outcomes.add("removed");
        }

        @Override
        public void onFailure(String error) {
            outcomes.add(error);
        }
    };

    @Before
    public void freshStore() throws Exception {
        restaurant = new WTRRestaurant();
        restaurant.id = 7;
        restaurant.name = "Corner Grill";
        restaurant.taxRate = 0.10;
        // Clears the static instance, so each test starts with an empty cart rather than the one
        // left by the previous test.
        store = restart();
        // signed out as the app signs out (only currentUser = null would leave loggedIn set for the next screens)
        SessionManager.getInstance().logout2();
        // An empty result replaces any discount set by an earlier test, which would otherwise
        // lower this test's totals.
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
    }

    @Test
    public void anItemWithOptionsIsPricedWithThemAndSentWithThem() {
        WTROption size = new WTROption(31, false, null, "Size", null, 1, 1, 0);
        WTROption extras = new WTROption(32, false, null, "Extras", null, 2, 0, 0);
        // Base price 8.00, on the restaurant's tax rate.
        WTROrderedItem burger = item(101, "Burger", "8.00", -1.0);
        burger.addOrderedOptionItem(new WTROrderedOptionItem(size, new WTROptionItem(41, false, null, "Small", null, "0.00"), false, "0.00"));
        // A second choice for a one-choice option replaces the first.
        burger.addOrderedOptionItem(new WTROrderedOptionItem(size, new WTROptionItem(42, false, null, "Large", null, "1.50"), false, "1.50"));
        burger.addOrderedOptionItem(new WTROrderedOptionItem(extras, new WTROptionItem(43, false, null, "Cheese", null, "0.75"), false, "0.75"));
        store.setOrderedRestaurant(restaurant);
        store.addOrderedItem(burger, store.getCurrentUserKey());

        // 8.00 base + 1.50 for Large + 0.75 for Cheese = 10.25; Small's 0.00 no longer counts once
        // Large replaces it.
        assertEquals(new BigDecimal("10.25"), store.getSubtotal());

        User user = new User();
        user.setId("u1");
        user.setFirstName("Ann");
        user.setLastName("Lee");
        SessionManager.getInstance().currentUser = user;
        // Converting with a signed-in user moves the cart from the signed-out key to the user's
        // id, as the next asserts show.
        NewOrder order = store.convertToNewOrder();

        // The cart built before sign-in now belongs to the signed-in user.
        assertEquals("u1", store.getCurrentUserKey());
        assertEquals(1, store.getItems("u1").size());
        assertEquals("7", order.getRestaurant().getId());
        NewOrderItem sent = order.getMembers().get(0).getItems().get(0);
        assertEquals("101", sent.getMenuItemId());
        // The item goes out at its base 8.00; the options travel separately as modifier items
        // rather than being folded into the price.
        assertEquals(8.00, sent.getPrice(), 0.001);
        assertEquals(2, sent.getModifierItems().size());
        // Modifiers keep the order they were added in, and the replaced Small choice is not sent.
        assertEquals("Large", sent.getModifierItems().get(0).getName());
        assertEquals("Cheese", sent.getModifierItems().get(1).getName());
    }

    @Test
    public void theTotalAddsTaxAndDeliveryFeeAndTakesOffTheDiscount() {
        store.setOrderedRestaurant(restaurant);
        String me = store.getCurrentUserKey();
        store.addOrderedItem(item(101, "Burger", "10.00", -1.0), me);
        store.addOrderedItem(item(102, "Beer", "5.00", 0.05), me);
        store.addOrderedItem(item(103, "Fries", "4.00", -1.0), "member2");
        store.setDeliveryFee(new BigDecimal("2.00"));
        PromoCodeResult promo = new PromoCodeResult();
        promo.setDiscount(new BigDecimal("3.00"));
        WTRPromoCode.getInstance().setPromoCodeResult(promo);

        // Restaurant rate for the burger, the beer's own rate: 1.00 + 0.25.
        assertEquals(0, new BigDecimal("1.25").compareTo(store.getSalesTax()));
        // 15.00 subtotal + 1.25 tax + 2.00 delivery fee - 3.00 discount = 15.25.
        assertEquals(0, new BigDecimal("15.25").compareTo(store.getTotal()));

        // Another member's items count only for the owner of a combined check.
        store.setCheckType(WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED);
        // The owner of a combined check pays for every member: 10.00 + 5.00 + 4.00 = 19.00.
        assertEquals(new BigDecimal("19.00"), store.getSubtotal());
        store.setOwnsCheck(false);
        // Without owning the check, only the user's own 10.00 + 5.00 count.
        assertEquals(new BigDecimal("15.00"), store.getSubtotal());
    }

    @Test
    public void onlyUnsubmittedItemsOfTheUserAreRemoved() {
        String me = store.getCurrentUserKey();
        WTROrderedItem open = item(101, "Burger", "10.00", -1.0);
        WTROrderedItem sent = item(102, "Beer", "5.00", -1.0);
        sent.setSubmitted(true);
        store.addOrderedItem(open, me);
        store.addOrderedItem(sent, me);

        // Four calls in turn: the open item goes; the submitted item is refused; an unknown member
        // key is refused; the open item, already gone, is asked for again.
        store.removeOrderedItem(open, me, recorder);
        store.removeOrderedItem(sent, me, recorder);
        store.removeOrderedItem(sent, "nobody", recorder);
        store.removeOrderedItem(open, me, recorder);

        assertEquals("removed", outcomes.get(0));
        // A submitted item cannot be removed; its error ends in -602.
        assertTrue(outcomes.get(1).endsWith("-602"));
        // A member key that is not in the cart gives the error ending in -604.
        assertTrue(outcomes.get(2).endsWith("-604"));
        // Only three outcomes: removing the already-removed item calls neither onSuccess nor
        // onFailure.
        assertEquals(3, outcomes.size());
        // The submitted beer stays in the cart.
        assertEquals(1, store.getItems(me).size());
        // With only a submitted item left, clearUnsubmittedItems returns false.
        assertFalse(store.clearUnsubmittedItems());
    }

    @Test
    public void theRestaurantOfAnActiveOrderSurvivesARestart() throws Exception {
        // An active Firebase order is set first; the restaurant is saved only while an order is
        // active, as the test name states.
        store.setFirebaseOrder(new FirebaseOrder());
        store.setOrderedRestaurant(restaurant);

        WTROrderedItemsStore restarted = restart();
        // A fresh store does not load the saved restaurant on its own; getSavedRestaurant does
        // that.
        assertNull(restarted.getOrderedRestaurant());
        restarted.getSavedRestaurant();
        assertEquals(7, restarted.getOrderedRestaurant().id);
        assertEquals("Corner Grill", restarted.getOrderedRestaurant().name);

        // Clearing the restaurant deletes the saved copy.
        restarted.setOrderedRestaurant(null);
        WTROrderedItemsStore again = restart();
        again.getSavedRestaurant();
        // After setting null, the next restart finds no saved copy.
        assertNull(again.getOrderedRestaurant());
    }

    private WTROrderedItem item(long id, String name, String price, double taxRate) {
        WTRMenuItem menuItem = new WTRMenuItem(id, false, null, name, false, null, 0, null, false, false, null,
                false, -1L, 0, null, price, false, 0, taxRate, false, false);
        // Uses the restaurant field, which freshStore sets before any test runs.
        return new WTROrderedItem(restaurant, null, null, menuItem, price, "");
    }

    /** A new store, as after the app process restarts. */
    private static WTROrderedItemsStore restart() throws Exception {
        // Reflection reaches the private static sInstance, so the next getInstance builds a new
        // store as after a process restart.
        Field instance = WTROrderedItemsStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
    }
}
