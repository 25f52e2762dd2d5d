/*
 * Hands FirebaseListenerService Bundles built from key/value pairs, each wrapped in a
 * RemoteMessage, and reads back the notification with id 1 from the shadow NotificationManager.
 * Three payload shapes each post the delivered text, with a back stack that opens the profile's
 * recent orders above the restaurant list. mp_message text takes precedence over a notification
 * title and body, and four incomplete or excluded payloads post nothing.
 */
package com.alvero.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.service.FirebaseListenerService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which push payloads FirebaseListenerService turns into a notification, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {

    @Test
    public void mixpanelNotificationAndDataMessagesOpenRecentOrdersAboveTheList() {
        // Each row holds key/value pairs. The gcm.notification form and the plain form each carry
        // both a title and a body, which the incomplete cases show to be required.
        for (String[] payload : new String[][] {
                {"mp_message", "Your order was delivered."},
                {"gcm.notification.title", "Order ready", "gcm.notification.body", "Your order was delivered."},
                {"title", "Order ready", "body", "Your order was delivered."}}) {
            Notification notification = post(payload);
            assertEquals("Your order was delivered.", shadowOf(notification).getContentText());
            // The PendingIntent's saved intents are its back stack: the last one is opened, and
            // the one before it sits beneath it.
            Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
            // Indexing from the end lets the stack hold more screens below these two.
            assertEquals(RestaurantListActivity.class.getName(), stack[stack.length - 2].getComponent().getClassName());
            assertEquals(ProfileActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
            assertTrue(stack[stack.length - 1].getBooleanExtra("open_with_recent_orders", false));
        }
    }

    @Test
    public void mixpanelTextWinsOverANotificationPayload() {
        // All three keys are present, so the content text shows which source the service chose.
        Notification notification = post("mp_message", "Mixpanel text", "gcm.notification.title", "Title", "gcm.notification.body", "Body");
        assertEquals("Mixpanel text", shadowOf(notification).getContentText());
    }

    @Test
    public void incompleteIntercomAndFacebookCardMessagesPostNothing() {
        // A title without a body, or a body without a title, is not enough to post.
        assertNull(post("gcm.notification.title", "Only a title"));
        assertNull(post("body", "Only a body"));
        // Even with a complete title and body, a receiver of intercom_sdk or an fb_push_card key
        // suppresses the notification.
        assertNull(post("receiver", "intercom_sdk", "title", "Intercom", "body", "A reply"));
        assertNull(post("fb_push_card", "{}", "title", "Card", "body", "A card"));
    }

    /** Hands the service a message of the given key/value pairs; the notification it posted, or null. */
    private static Notification post(String... keysAndValues) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications; every call posts with id 1, so a stale one would otherwise
        // be read as this call's result.
        manager.cancelAll();
        Bundle message = new Bundle();
        // Keys sit at even indexes and values at odd ones; an odd count of arguments would index
        // past the end of the array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A freshly created service for every message, so no state carries over from one call to
        // the next.
        Robolectric.buildService(FirebaseListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // Gives null when nothing was posted under id 1.
        return shadowOf(manager).getNotification(1);
    }
}
