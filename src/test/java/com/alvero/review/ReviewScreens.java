package com.alvero.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.model.PromoCodeResult;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTRJSONResponseParser;
import com.alvero.model.WTROrderedItem;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WTROrderedOptionItem;
import com.alvero.model.WTRPromoCode;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.stubserver.StubServer;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRMenu;
import com.alvero.waitrmenumodel.WTRMenuGroup;
import com.alvero.waitrmenumodel.WTRMenuItem;
import com.alvero.waitrmenumodel.WTROption;
import com.alvero.waitrmenumodel.WTROptionItem;
import com.alvero.waitrmenumodel.WTRRestaurant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sets up an order at the replacement server's all-night diner (restaurant 105) and drives the screens. */
final class ReviewScreens {

    /** A new signed-in user, the diner stored as the restaurant list stores it, and an empty order there. */
    static WTROrderedItemsStore signedInAtTheDiner() throws Exception {
        StubServer.start();
        for (String times : new String[]{"mRestaurantLastCheckedTimes", "mMenuItemLastCheckedTimes"}) {
            Field field = WTRJSONResponseParser.class.getDeclaredField(times);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(WTRJSONResponseParser.getSharedInstance())).clear();
        }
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

        final boolean[] done = new boolean[1];
        WTRAPIv2Service.CompletionHandler handler = new WTRAPIv2Service.CompletionHandler() {
            @Override
            public void apiRequestCompleted(int apiMethod, Map<Class<?>, Object> info) {
                done[0] = true;
            }

            @Override
            public void apiRequestFailed(int apiMethod, String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
        WTRAPIv2Service.getInstance().fetchRestaurant(105L, handler);
        await(() -> done[0]);
        done[0] = false;
        WTRAPIv2Service.getInstance().fetchMenuBackbone(session().getRestaurantDao().load(105L), handler);
        await(() -> done[0]);

        Field instance = WTROrderedItemsStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the promo code lives beside the store: an earlier test's would lower the totals
        WTRPromoCode.getInstance().setPromoCode("");
        WTRPromoCode.getInstance().setPromoCodeResult(new PromoCodeResult());
        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
        store.setCurrentUserKey(user.getId());
        store.getOrderedItems().put(user.getId(), new ArrayList<WTROrderedItem>());
        store.setOrderedRestaurant(session().getRestaurantDao().load(105L));
        return store;
    }

    static RestaurantMenuDaoSession session() {
        return ((WTRApplication) RuntimeEnvironment.getApplication()).getGreenDaoMenuDbHelper().getDaoSession();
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

    static <T extends Activity> T show(Class<T> screen) {
        return show(new Intent(RuntimeEnvironment.getApplication(), screen), screen);
    }

    static <T extends Activity> T show(Intent intent, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity started last, shown. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started", next != null);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(screen.getName()));
        return show(next, screen);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer from the replacement server", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
