/*
 * Precomputed EventBus subscriber index that maps each subscriber class to its handler method
 * names and event types, so the bus can find handlers without scanning classes. The static block
 * fills one shared map once, at class load, through putIndex. getSubscriberInfo then looks up the
 * exact class. Each entry passes true so that superclass subscriber info is also checked; for
 * example, MainActivity's own handler is listed here, and BaseActivity's handlers are listed
 * separately.
 */
package com.alvero.model;

import com.alvero.activity.BaseActivity;
import com.alvero.activity.MainActivity;
import com.alvero.fragment.LocationSettingsFragment;
import com.alvero.fragment.OrderReviewFragment;
import com.alvero.fragment.RestaurantListFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by exact subscriber class, so an unlisted class gets null from getSubscriberInfo even
     * if its parent is listed.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // EventBus resolves these strings to methods by name on the class. Renaming a handler
        // without changing its string here breaks registration of that subscriber.
        putIndex(new SimpleSubscriberInfo(BaseActivity.class, true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onOtherUserPaidCheckEvent", OtherUserPaidCheckEvent.class),
                        new SubscriberMethodInfo("onLoggedInEvent", LoggedInEvent.class),
                        new SubscriberMethodInfo("onDisplayErrorEvent", DisplayErrorEvent.class),
                        new SubscriberMethodInfo("onLoggedOutEvent", LoggedOutEvent.class),
                        new SubscriberMethodInfo("onFirebaseUpdatedEvent", FirebaseUpdatedEvent.class),
                        new SubscriberMethodInfo("onItemsUnavailable", ItemsUnavailableEvent.class),
                }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onLocationBroadcastEvent", LocationBroadcastEvent.class),
                }));

        putIndex(new SimpleSubscriberInfo(RestaurantListFragment.class, true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onLocationBroadcastEvent", LocationBroadcastEvent.class),
                        new SubscriberMethodInfo("onLoginConflict", LogInConflictEvent.class),
                }));

        putIndex(new SimpleSubscriberInfo(OrderReviewFragment.class, true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onFirebaseUpdatedEvent", FirebaseUpdatedEvent.class),
                        new SubscriberMethodInfo("onRemoveServerDataEvent", RemoveServerDataEvent.class),
                        new SubscriberMethodInfo("onLoginConflict", LogInConflictEvent.class),
                }));

        putIndex(new SimpleSubscriberInfo(LocationSettingsFragment.class, true,
                new SubscriberMethodInfo[]{
                        new SubscriberMethodInfo("onLocationToggledEvent", LocationToggledEvent.class),
                }));

    }

    private static void putIndex(SubscriberInfo info) {
        // A second entry for the same class would replace the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // A null result lets EventBus fall back to its own lookup for that class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
