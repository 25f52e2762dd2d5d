// Stand-in for Facebook's in-app notifications library (com.facebook.android:notifications, not served on
// Maven Central). Its cards come from Facebook's push campaigns, which can't reach this machine: a bundle is
// a card when it carries "fb_push_card", as the library checks; cards are neither shown nor posted.
package com.facebook.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationsManager {

    public static boolean canPresentCard(Bundle notificationBundle) {
        return notificationBundle.containsKey("fb_push_card");
    }

    public static void presentNotification(Context context, Bundle notificationBundle, Intent notificationIntent) {
    }

    public static boolean presentCardFromNotification(Activity activity) {
        return presentCardFromNotification(activity, activity.getIntent());
    }

    public static boolean presentCardFromNotification(Activity activity, Intent intent) {
        return false;
    }
}
