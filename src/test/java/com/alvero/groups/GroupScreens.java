package com.alvero.groups;

import android.app.Activity;
import android.content.Intent;

import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderRestaurant;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.alvero.Screens.*;
import static org.robolectric.Shadows.shadowOf;

/** Signs people in at the replacement server and drives the group screens. */
final class GroupScreens {

    /**
     * A new user signed in as the sign-in screens leave it (session, empty order under the user's id), with the
     * menu database of this test (the parser's freshness marks of earlier tests dropped).
     */
    static User signIn(String firstName) throws Exception {
        StubServer.start();
        forgetFetchedMenus();
        SessionManager.getInstance().initialize();
        RestaurantsService.getInstance().authenticate().toBlocking().first();
        NewUser newUser = new NewUser();
        newUser.setEmail(firstName.toLowerCase() + System.nanoTime() + "@example.com");
        newUser.setPassword("secret1");
        newUser.setFirstName(firstName);
        newUser.setLastName("Lee");
        return logIn(UsersApiClient.getInstance().createUser(newUser).toBlocking().first().body());
    }

    /** Signs the user in again (the app's state is of this user from then on). */
    static User logIn(User someone) throws Exception {
        UserLogin login = new UserLogin();
        login.setEmail(someone.getEmail());
        login.setPassword("secret1");
        User user = SessionManager.getInstance().login(login).toBlocking().first().body();
        SessionManager.getInstance().currentUser = user;
        SessionManager.getInstance().loggedIn = true;
        // as BaseActivity leaves it once it has handled the sign-in below
        SessionManager.getInstance().pendingSignIn = true;

        WTROrderedItemsStore store = newStore();
        store.setCurrentUserKey(user.getId());
        store.getOrderedItems().put(user.getId(), new ArrayList<WTROrderedItem>());
        store.findUserActiveOrder(user.getId());
        await(store::getRetrievedActiveOrderInfo);
        return user;
    }

    /** A group order at the all-night diner (restaurant 105) started by a new user; returns its code. */
    static String groupStartedBy(String leader, NewGroup group) throws Exception {
        User user = signIn(leader);
        NewOrderRestaurant restaurant = new NewOrderRestaurant();
        restaurant.setId("105");
        NewMemberOrder member = new NewMemberOrder();
        member.setId(user.getId());
        member.setName(leader + " Lee");
        NewOrder order = new NewOrder();
        order.setRestaurant(restaurant);
        order.setMembers(Collections.singletonList(member));
        order.setGroup(group);
        Order created = OrdersService.getInstance(RuntimeEnvironment.getApplication()).createOrder(order).toBlocking().first().body();
        return Integer.toString(created.getGroup().getGroupCode());
    }

    /** The signed-in user joins the group with the items of the cart, if any (as the confirm screen does). */
    static void join(String code, User member, NewOrderItem... items) {
        NewMemberOrder newMember = new NewMemberOrder();
        newMember.setId(member.getId());
        newMember.setItems(Arrays.asList(items));
        OrdersService.getInstance(RuntimeEnvironment.getApplication()).addMemberToOrder(code, newMember).toBlocking().first();
    }

    /** The intent a join flow starts the confirm screen with (LoginActivity, JoinGroupFragment, ...). */
    static Intent joinIntent(String code, boolean leaderBuying, double perPerson) {
        String extra = "com.alvero.fragments.JoinGroupConfirmActivity.";
        return new Intent(RuntimeEnvironment.getApplication(), JoinGroupConfirmActivity.class)
                .putExtra(extra + "restaurantName", "Late Night Diner").putExtra(extra + "restaurantId", "105")
                .putExtra(extra + "groupCode", code).putExtra(extra + "leaderName", "Ann Lee")
                .putExtra(extra + "leaderBuying", leaderBuying).putExtra(extra + "amountPerUserLimit", perPerson);
    }

    /** A diner item as the item screen sends it, with its one choice ("419", "514", "633": two eggs, over easy). */
    static NewOrderItem item(String menuItemId, String optionId, String optionItemId) {
        NewOrderItem item = new NewOrderItem();
        item.setMenuItemId(menuItemId);
        OrderItemModifierItem choice = new OrderItemModifierItem();
        choice.setMenuModifierId(optionId);
        choice.setMenuModifierItemId(optionItemId);
        item.setModifierItems(optionId == null ? null : Collections.singletonList(choice));
        return item;
    }

    static NewGroup group(boolean leaderBuying, double perPerson) {
        NewGroup group = new NewGroup();
        group.setIsLeaderBuying(leaderBuying);
        group.setMaxAmountMember(perPerson);
        group.setMaxAmountOrder(0.0);
        group.setMaxNumberOfPeople(0);
        return group;
    }

    /** The group codes of the orders the signed-in user belongs to, newest first. */
    static List<String> groupsOfSignedInUser() {
        List<String> codes = new ArrayList<>();
        for (Order order : OrdersService.getInstance(RuntimeEnvironment.getApplication())
                .getUserOrders(SessionManager.getInstance().currentUser.getId(), 10, 0).toBlocking().first().body()) {
            codes.add(order.getGroup() == null ? null : Integer.toString(order.getGroup().getGroupCode()));
        }
        return codes;
    }

    static WTROrderedItemsStore store() {
        return WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The restaurants near the replacement server's town, as the restaurant list loads them. */
    static void loadNearbyRestaurants() {
        v2(handler -> WTRAPIv2Service.getInstance().fetchNearbyRestaurants(30.45, -91.15, 25, handler));
    }

    /** Puts a drip coffee ($2.25, all-night diner) in the signed-in user's cart, as the item screen does. */
    static void addCoffee() {
        WTRRestaurant diner = fetchMenu(105L);
        WTRMenuItem coffee = session().load(WTRMenuItem.class, 420L);
        store().setOrderedRestaurant(diner);
        store().addOrderedItem(new WTROrderedItem(diner, session().getMenuDao().load(206L), session().getMenuGroupDao().load(313L),
                coffee, coffee.getPrice(diner), ""), store().getCurrentUserKey());
    }

    static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }
}
