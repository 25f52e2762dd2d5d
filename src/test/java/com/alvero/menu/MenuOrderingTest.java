/*
 * Robolectric tests that open the all-night diner's menu and item screens, tap through them, and
 * check what the ordered-items store and the server then hold. Before every test, load(105) starts
 * StubServer, resets the session and client sign-in, fetches the diner's menu into this test's
 * database and hands back a new store, so it must run before any screen opens. The tests build
 * activities and drive them with tap and idle, which run the main looper so work the screens post
 * has finished before each assertion. The static helpers are also used by MenuOptionRulesTest; row
 * and find walk the view tree depth-first by text or by class.
 */
package com.alvero.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvero.AppStart;
import com.alvero.R;
import com.alvero.activity.MenuActivity;
import com.alvero.activity.MenuItemActivity;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderRestaurant;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItem;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.alvero.Screens.await;
import static com.alvero.Screens.fetchMenu;
import static com.alvero.Screens.forgetFetchedMenus;
import static com.alvero.Screens.newStore;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu of the replacement server's all-night diner (restaurant 105: Breakfast and Coffee;
 * pancakes with a one-of-two syrup option), loaded the way the restaurant screen loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuOrderingTest {

    /**
     * The new store returned by load before each test; tests read added items from it under
     * getCurrentUserKey.
     */
    private WTROrderedItemsStore store;

    @Before
    public void loadTheDiner() throws Exception {
        // Runs before every test, so each one starts with a restarted server, a fresh session and
        // an empty store.
        store = load(105);
    }

    @Test
    public void theMenuShowsTheServersGroupsAndItems() {
        Activity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent(105)).setup().get();
        // Runs the queued main-looper tasks so the tabs and pager are filled before they are read.
        idle();
        TabLayout groups = (TabLayout) menu.findViewById(R.id.menu_tabs);
        // Two tabs, one per menu group of the diner: Breakfast and Coffee.
        assertEquals(2, groups.getTabCount());
        assertEquals("Breakfast", groups.getTabAt(0).getText().toString());
        assertEquals("Coffee", groups.getTabAt(1).getText().toString());
        // containsAll is used so the order of the texts and any other texts on the page do not
        // matter.
        List<String> texts = AppStart.texts(menu.findViewById(R.id.pager));
        assertTrue(texts.containsAll(Arrays.asList("Pancake Stack", "Three buttermilk pancakes.", "$7.99", "Two Egg Plate", "$8.49")));
        assertEquals("Late Night Diner Menu", ((Toolbar) menu.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void anItemWithItsRequiredOptionIsAddedAndTheCheckCountsIt() {
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, menuIntent(105)).setup();
        idle();
        // An empty string means the badge is hidden, as checkCount reports it, because nothing is
        // ordered yet.
        assertEquals("", checkCount(menu.get()));
        // Given a class, find returns the first RecyclerView met depth-first inside the pager.
        RecyclerView list = (RecyclerView) find(menu.get().findViewById(R.id.pager), RecyclerView.class);
        // Position 0 is the Pancake Stack; the click starts the item screen, whose intent
        // getNextStartedActivity then hands over.
        tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent next = shadowOf(menu.get()).getNextStartedActivity();
        // Pausing here lets the later resume follow the lifecycle of coming back from the item
        // screen.
        menu.pause();

        Activity item = openItem(next);
        assertTrue(AppStart.texts(item.findViewById(R.id.expandable_list)).contains("Syrup (Requires 1 Selection)"));
        // Without a syrup the item can't be added.
        tap(item.findViewById(R.id.item_add_cart));
        // The count staying at 0 shows the add was refused while the required syrup was missing.
        assertEquals(0, store.getUnsubmittedItemsCount());
        tap(row(item, "Blueberry"));
        // Blueberry adds 0.50 to the $7.99 stack: 7.99 + 0.50 = $8.49.
        assertEquals("$8.49", text(item, R.id.item_cost_total));
        tap(item.findViewById(R.id.item_add_cart));
        // A finishing screen shows the add went through and the item screen closed itself.
        assertTrue(item.isFinishing());

        WTROrderedItem added = store.getOrderedItem(store.getCurrentUserKey(), 0);
        assertEquals("Pancake Stack", added.getMenuItemName());
        assertEquals("Blueberry", added.getOrderedOptionItems().get(0).getOptionItemName());
        // The store also records the restaurant the order is for: the diner, 105.
        assertEquals(105, store.getOrderedRestaurant().id);
        menu.resume();
        // After resume and idle the badge becomes visible and counts the one added item.
        idle();
        assertEquals("1", checkCount(menu.get()));
    }

    @Test
    public void anItemAddedToAnOpenOrderGoesToTheServersMemberItems() {
        // A signed-in user whose order at the diner already holds a coffee.
        NewUser newUser = new NewUser();
        // nanoTime makes the address differ on every run, so each run creates a distinct user.
        newUser.setEmail("menu" + System.nanoTime() + "@example.com");
        newUser.setPassword("secret1");
        User user = UsersApiClient.getInstance().createUser(newUser).toBlocking().first().body();
        UserLogin login = new UserLogin();
        login.setEmail(newUser.getEmail());
        login.setPassword("secret1");
        // The response is dropped; only the session's signed-in state is needed for the calls
        // below.
        SessionManager.getInstance().login(login).toBlocking().first();
        NewOrderItem coffee = new NewOrderItem();
        // Item 420 is the diner's drip coffee, so the member already holds one item before the
        // screen adds another.
        coffee.setMenuItemId("420");
        NewMemberOrder member = new NewMemberOrder();
        member.setItems(Collections.singletonList(coffee));
        NewOrder newOrder = new NewOrder();
        newOrder.setRestaurant(new NewOrderRestaurant());
        newOrder.getRestaurant().setId("105");
        newOrder.setMembers(Collections.singletonList(member));
        OrdersService orders = OrdersService.getInstance(RuntimeEnvironment.getApplication());
        Order order = orders.createOrder(newOrder).toBlocking().first().body();
        // The member id comes from the server's order, not the user id; the store keys the cart by
        // it so the new item goes to that member.
        String memberId = order.getMembersList().get(0).getId();
        // Giving the store the order id and marking it created makes the item screen treat the
        // order as open rather than local only.
        store.setOrderId(order.getId());
        store.setOrderCreated(true);
        store.setCurrentUserKey(memberId);
        // An empty list under the member key, so the store has a cart for that member to add to.
        store.getOrderedItems().put(memberId, new ArrayList<>());

        // Item 418 is the Pancake Stack of the breakfast group.
        Activity item = openItem(itemIntent(418));
        tap(row(item, "Blueberry"));
        tap(item.findViewById(R.id.item_add_cart));
        // await polls instead of checking once, since finishing may follow asynchronous work here.
        await(item::isFinishing);

        // First order of the user and its first member; index 1 is the pancakes because index 0
        // holds the coffee.
        List<OrderItem> items = orders.getUserOrders(user.getId(), 10, 0).toBlocking().first().body().get(0)
                .getMembersList().get(0).getItems();
        assertEquals("Pancake Stack", items.get(1).getName());
        assertEquals("Blueberry", items.get(1).getModifierItems().get(0).getName());
        // Signs out so the next test does not start with this user's session.
        SessionManager.getInstance().logout2();
    }

    @Test
    public void editingAnOrderedItemSavesTheChange() {
        Activity first = openItem(itemIntent(418));
        tap(row(first, "Maple"));
        tap(first.findViewById(R.id.item_add_cart));
        // Kept to prove below that saving puts in a new object instead of changing this one.
        WTROrderedItem ordered = store.getOrderedItem(store.getCurrentUserKey(), 0);

        // As the order review's "Edit" does it.
        Activity edit = openItem(itemIntent(418)
                .putExtra("com.alvero.activities.MenuItemActivity.modifyItem", true)
                .putExtra("com.alvero.activities.MenuItemActivity.orderedItemIndex", 0));
        // In edit mode the add button is hidden; the save button takes its place.
        assertEquals(View.GONE, edit.findViewById(R.id.item_add_cart).getVisibility());
        assertTrue(((CheckBox) row(edit, "Maple").findViewById(R.id.checkbox)).isChecked());
        tap(row(edit, "Blueberry"));
        // The syrup allows one choice, so picking Blueberry clears Maple.
        assertFalse(((CheckBox) row(edit, "Maple").findViewById(R.id.checkbox)).isChecked());
        // Nothing changes in the order until it is saved.
        assertEquals("Maple", store.getOrderedItem(store.getCurrentUserKey(), 0).getOrderedOptionItems().get(0).getOptionItemName());
        tap(edit.findViewById(R.id.item_info_layout_saveButton));

        assertTrue(edit.isFinishing());
        assertEquals(1, store.getUnsubmittedItemsCount());
        WTROrderedItem saved = store.getOrderedItem(store.getCurrentUserKey(), 0);
        // The store holds a new item after the save, not the earlier object changed in place.
        assertNotSame(ordered, saved);
        assertEquals("Blueberry", saved.getOrderedOptionItems().get(0).getOptionItemName());
        // The saved total follows the new choice: the stack with Blueberry, 8.49.
        assertEquals("8.49", saved.getTotalPrice().toString());
    }

    // Helpers shared with MenuOptionRulesTest

    /**
     * Stores a restaurant and its menus from the replacement server, as the restaurant screen
     * does, into this test's new database; returns an empty order.
     */
    static WTROrderedItemsStore load(long restaurantId) throws Exception {
        StubServer.start();
        // Drops the freshness marks earlier tests left, so fetchMenu fetches this restaurant again
        // instead of skipping it.
        forgetFetchedMenus();
        // The session as the first screen starts it, with the client credential the restaurant
        // list signs in with.
        SessionManager.getInstance().initialize();
        // toBlocking().first() waits until the client sign-in has answered before the menu is
        // fetched.
        RestaurantsService.getInstance().authenticate().toBlocking().first();
        fetchMenu(restaurantId);
        return newStore();
    }

    static void tap(View view) {
        view.performClick();
        // idleFor also advances the looper's clock 100 ms, so tasks posted with a short delay
        // after the click run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void idle() {
        // Runs only the tasks already due; the clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent menuIntent(long restaurantId) {
        return new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("restaurant_id", restaurantId);
    }

    /** An item of the diner's breakfast group. */
    static Intent itemIntent(long itemId) {
        // 105, 206 and 312 are the diner, its menu and its breakfast group.
        return itemIntent(105, 206, 312, itemId);
    }

    static Intent itemIntent(long restaurantId, long menuId, long groupId, long itemId) {
        return new Intent(RuntimeEnvironment.getApplication(), MenuItemActivity.class)
                .putExtra("restaurant_id", restaurantId).putExtra("menu_id", menuId)
                .putExtra("menu_group_id", groupId).putExtra("menu_item_id", itemId);
    }

    /** Opens the item screen and waits until its options have arrived. */
    static Activity openItem(Intent intent) {
        Activity item = Robolectric.buildActivity(MenuItemActivity.class, intent).setup().get();
        View loader = item.findViewById(R.id.item_info_loader);
        // The loader is hidden once the options have arrived; until then rows can't be found.
        await(() -> loader.getVisibility() == View.GONE);
        return item;
    }

    /** The option row showing text. */
    static View row(Activity activity, String text) {
        // The text must be on screen: find returns null otherwise and the climb below throws a
        // NullPointerException.
        View view = find(activity.findViewById(R.id.expandable_list), text);
        // Climbs from the matched TextView to the whole row, the RecyclerView's direct child, so a
        // tap reaches the row's click handling and findViewById(R.id.checkbox) reaches its check
        // box.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The count on the "Check" button of the action bar ("" while it shows none). */
    static String checkCount(Activity activity) {
        View check = activity.findViewById(R.id.action_bar_check_badge);
        // The count is read only while the badge is visible, so a stale hidden count is never
        // reported.
        return check.getVisibility() == View.VISIBLE ? text(activity, R.id.action_bar_check_count) : "";
    }

    static View find(View view, Object textOrType) {
        // With a Class, any instance of it matches; otherwise only a TextView whose text equals
        // the given string. The view is checked before its children, the first match is returned
        // and null means none.
        if (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().equals(textOrType)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
