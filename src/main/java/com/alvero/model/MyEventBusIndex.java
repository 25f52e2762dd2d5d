package com.alvero.model;

import com.alvero.activity.BaseActivity;
import com.alvero.activity.MainActivity;
import com.alvero.fragment.LocationSettingsFragment;
import com.alvero.fragment.OrderReviewFragment;
import com.alvero.fragment.RestaurantListFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.a.b_2;
import org.greenrobot.eventbus.a.c_2;
import org.greenrobot.eventbus.a.d;
import org.greenrobot.eventbus.a.e;

/**
 * Static table from subscriber class to handler method names and event types. Handler names are
 * plain strings, so renaming a handler or its event class needs the matching edit here.
 */
public class MyEventBusIndex implements d {
    private static final Map<Class<?>, c_2> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, c_2>();

        // Each name string must match a method on that subscriber class exactly, with the listed
        // event type.
        putIndex(new b_2(BaseActivity.class,
                new e[]{
                        new e("onOtherUserPaidCheckEvent", OtherUserPaidCheckEvent.class),
                        new e("onLoggedInEvent", LoggedInEvent.class),
                        new e("onDisplayErrorEvent", DisplayErrorEvent.class),
                        new e("onLoggedOutEvent", LoggedOutEvent.class),
                        new e("onFirebaseUpdatedEvent", FirebaseUpdatedEvent.class),
                        new e("onItemsUnavailable", ItemsUnavailableEvent.class),
                }));

        putIndex(new b_2(MainActivity.class,
                new e[]{
                        new e("onLocationBroadcastEvent", LocationBroadcastEvent.class),
                }));

        putIndex(new b_2(RestaurantListFragment.class,
                new e[]{
                        new e("onLocationBroadcastEvent", LocationBroadcastEvent.class),
                        new e("onLoginConflict", LogInConflictEvent.class),
                }));

        putIndex(new b_2(OrderReviewFragment.class,
                new e[]{
                        new e("onFirebaseUpdatedEvent", FirebaseUpdatedEvent.class),
                        new e("onRemoveServerDataEvent", RemoveServerDataEvent.class),
                        new e("onLoginConflict", LogInConflictEvent.class),
                }));

        putIndex(new b_2(LocationSettingsFragment.class,
                new e[]{
                        new e("onLocationToggledEvent", LocationToggledEvent.class),
                }));

    }

    private static void putIndex(c_2 info) {
        // Keyed by the class that info gives back. A later entry with an equal key replaces the
        // earlier one.
        SUBSCRIBER_INDEX.put(info.a(), info);
    }

    @Override
    public c_2 getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup needs the exact class. A subclass of a listed class is not found and gets null.
        c_2 info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
