/*
 * Helpers the screen tests call in sequence: clear static state left by earlier tests, fetch a
 * restaurant's menu from the replacement server through the v2 service, then build activities, tap
 * views and read their texts. Every wait runs the main looper, because server replies are handed
 * to it from other threads, and await gives up after ten seconds of wall-clock time.
 */
package com.alvero;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.model.WTRApplication;
import com.alvero.model.WTRJSONResponseParser;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;
import com.alvero.waitrmenumodel.WTRRestaurant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: menus of the replacement server in this test's database, and the screens driven. */
public final class Screens {

    /** The parser's freshness marks outlive an earlier test's database: drop them, so that menus are fetched anew. */
    public static void forgetFetchedMenus() throws Exception {
        // Both maps are private fields read by reflection from the shared parser instance, so
        // renaming either one makes getDeclaredField throw NoSuchFieldException.
        for (String times : new String[]{"mRestaurantLastCheckedTimes", "mMenuItemLastCheckedTimes"}) {
            Field field = WTRJSONResponseParser.class.getDeclaredField(times);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(WTRJSONResponseParser.getSharedInstance())).clear();
        }
    }

    /** Sends one v2 request and waits for its answer. */
    public static void v2(Consumer<WTRAPIv2Service.CompletionHandler> request) {
        // A one-element array lets the anonymous handler set a flag that the enclosing method then
        // polls.
        final boolean[] done = new boolean[1];
        request.accept(new WTRAPIv2Service.CompletionHandler() {
            @Override
            public void apiRequestCompleted(int apiMethod, Map<Class<?>, Object> info) {
                done[0] = true;
            }

            @Override
            public void apiRequestFailed(int apiMethod, String errorMessage) {
                // A failed request is raised as an assertion error carrying the server's message,
                // so a test does not go on without its data.
                throw new AssertionError(errorMessage);
            }
        });
        await(() -> done[0]);
    }

    /** The restaurant and its menu's backbone, stored as the restaurant screens store them. */
    public static WTRRestaurant fetchMenu(long restaurantId) {
        v2(handler -> WTRAPIv2Service.getInstance().fetchRestaurant(restaurantId, handler));
        // The backbone request takes the stored restaurant, so it can only follow once the first
        // request has saved row restaurantId; before that, load finds no row.
        WTRRestaurant restaurant = session().getRestaurantDao().load(restaurantId);
        v2(handler -> WTRAPIv2Service.getInstance().fetchMenuBackbone(restaurant, handler));
        return restaurant;
    }

    public static RestaurantMenuDaoSession session() {
        return ((WTRApplication) RuntimeEnvironment.getApplication()).getGreenDaoMenuDbHelper().getDaoSession();
    }

    /** A new order store in place of an earlier test's, as after a restart. */
    public static WTROrderedItemsStore newStore() throws Exception {
        // Clearing the private static sInstance makes getInstance build a fresh store rather than
        // return the earlier test's.
        Field instance = WTROrderedItemsStore.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    public static <T extends Activity> T show(Class<T> screen) {
        return show(new Intent(RuntimeEnvironment.getApplication(), screen), screen);
    }

    public static <T extends Activity> T show(Intent intent, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen the activity started last, shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // peek leaves the intent queued, so the get on the next line takes that same intent.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return show(next, screen);
    }

    public static void tap(View view) {
        view.performClick();
        idle();
    }

    public static void await(BooleanSupplier done) {
        // The ten-second limit is wall-clock time; each pass runs 300 ms of looper time and then
        // sleeps 10 ms so other threads can post their replies.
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The row at the position of the list (a RecyclerView), laid out. */
    public static View row(Activity activity, int list, int position) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(list);
        // Measuring with 0 specs (unspecified) and then laying out at 1000 x 1000 pixels creates
        // the view holders; only positions laid out within that area have a holder to find.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 1000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts shown in the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown requires the view and each ancestor to be visible, so the children of a hidden
        // group are still walked but none of their texts are added.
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
