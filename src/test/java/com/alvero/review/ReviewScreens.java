package com.alvero.review;

import com.alvero.model.PromoCodeResult;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.model.WTRPromoCode;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.ArrayList;

import static com.alvero.Screens.*;

/** Sets up an order at the replacement server's all-night diner (restaurant 105). */
final class ReviewScreens {

    /** A new signed-in user, the diner stored as the restaurant list stores it, and an empty order there. */
    static WTROrderedItemsStore signedInAtTheDiner() throws Exception {
        StubServer.start();
        forgetFetchedMenus();
        SessionManager.getInstance().initialize();
        RestaurantsService.getInstance().authenticate().toBlocking().first();
        NewUser newUser = new NewUser();
        newUser.setEmail("review" + System.nanoTime() + "@example.com");
        newUser.setPassword("secret1");
        newUser.setFirstName("Ann");
        newUser.setLastName("Lee");
        UsersApiClient.getInstance().createUser(newUser).toBlocking().first();
        UserLogin login = new UserLogin();
        login.setEmail(newUser.getEmail());
        login.setPassword("secret1");
        User user = SessionManager.getInstance().login(login).toBlocking().first().body();
        SessionManager.getInstance().currentUser = user;
        // As BaseActivity does when the sign-in screen posts LoggedInEvent.
        SessionManager.getInstance().loggedIn = true;

        WTRRestaurant diner = fetchMenu(105L);

        // the promo code lives beside the store: an earlier test's would lower the totals
        WTRPromoCode.getInstance().setPromoCode("");
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        WTROrderedItemsStore store = newStore();
        store.setCurrentUserKey(user.getId());
        store.getOrderedItems().put(user.getId(), new ArrayList<WTROrderedItem>());
        store.setOrderedRestaurant(diner);
        return store;
    }

    /** Adds a diner item as the item screen adds it (pancakes with blueberry syrup, or a drip coffee). */
    static WTROrderedItem add(WTROrderedItemsStore store, long itemId) {
        WTRRestaurant restaurant = session().getRestaurantDao().load(105L);
        WTRMenuItem menuItem = session().load(WTRMenuItem.class, itemId);
        WTRMenu menu = session().getMenuDao().load(206L);
        WTRMenuGroup group = session().getMenuGroupDao().load(itemId == 420 ? 313L : 312L);
        WTROrderedItem item = new WTROrderedItem(restaurant, menu, group, menuItem, menuItem.getPrice(restaurant), "");
        if (itemId == 418) {
            WTROption syrup = new WTROption(513, false, null, "Syrup", null, 1, 1, 0);
            item.addOrderedOptionItem(new WTROrderedOptionItem(syrup, new WTROptionItem(631, false, null, "Blueberry", null, "0.50"), false, "0.50"));
        }
        store.addOrderedItem(item, store.getCurrentUserKey());
        return item;
    }
}
