package com.alvero.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.notifications.NotificationsManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvero.R;
import com.alvero.activity.BaseActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.activity.RestaurantListActivity;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;

/**
 * Handles incoming Firebase messages and shows them as notifications.
 */
public class FirebaseListenerService extends FirebaseMessagingService {

    private Notification.Builder notificationBuilder;
    /**
     * The service is its own Context for builders, intents and the notification manager.
     */
    private Context context = this;

    // Intercom
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();
    public static final String lineSeparator = System.getProperty("line.separator");

    public FirebaseListenerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android O and later show no notification posted to a channel that does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("default", getString(R.string.settings_notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
    }
    //when notification comes from our server to device this event occurres in app
    @Override
    //following method handles new gcm message recieve event
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Map<String, String> data = message.getData();

        // Intercom
        if (intercomPushClient.isIntercomPush(data)) {
            intercomPushClient.handlePush(getApplication(), data);
            return;
        }

        // Checks run in this order: Intercom push, then "mp_message" data, then a notification
        // payload, then the remaining data. A message carrying both "mp_message" and a
        // notification payload shows only the "mp_message" text.
        if(message.getData().containsKey("mp_message")) {
            String m = message.getData().get("mp_message");
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // This notification sets no title, sound, priority or defaults, unlike the other two
            // branches.
            if( m!= null) {
                // Build the notification object.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // From Android O a channel id is required: onCreate creates the "default"
                    // channel.
                    notificationBuilder = new Notification.Builder(context);
                } else {
                    //this handles the android OS compatibility for notifications
                    notificationBuilder = new Notification.Builder(context, "default");
                }
                notificationBuilder.setContentText(m)
                        .setSmallIcon(R.drawable.waitr_notification_icon)
                        .setStyle(new Notification.BigTextStyle().bigText(m));
                Intent branchIntent= new Intent(context, RestaurantListActivity.class);
                branchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //open the recent orders in the profile screen
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("open_with_recent_orders", true);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // The back stack is ProfileActivity's declared parents, then
                // RestaurantListActivity, then ProfileActivity opened on recent orders. Back from
                // the profile therefore lands on the restaurant list.
                stackBuilder.addParentStack(ProfileActivity.class);
                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(branchIntent);
                stackBuilder.addNextIntent(intent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
                // Request code 1 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, and its extras are replaced each time.
                notificationBuilder.setContentIntent(resultPendingIntent);
                // Issue the notification with notification manager.
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder.setAutoCancel(true);
                // All branches use the fixed id 1, so a new notification replaces the one already
                // showing instead of stacking.
                notificationManager.notify(1, notificationBuilder.build());//id is 1
            }

        }

       else  if (message.getNotification() != null) {
            RemoteMessage.Notification notification = message.getNotification();
            //defaultSoundUri handles  the sounds associated with notification
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String title = notification.getTitle();
            String body = notification.getBody();
            // Both title and body are required. If either is missing, the message is dropped
            // without a notification.
            if( title!= null && body!= null) {
                // Build the notification object.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    notificationBuilder = new Notification.Builder(context);
                } else {
                    //this handles the android OS compatibility for notifications
                    notificationBuilder = new Notification.Builder(context, "default");
                }
                // On Android O and later, priority, sound and defaults set on the builder are
                // ignored, and the channel's settings apply instead.
                notificationBuilder.setContentText(body)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.waitr_notification_icon)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setStyle(new Notification.BigTextStyle().bigText(body));
                Intent branchIntent= new Intent(context, RestaurantListActivity.class);
                branchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                //open the recent orders in the profile screen
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("open_with_recent_orders", true);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addParentStack(ProfileActivity.class);
                // Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(branchIntent);
                stackBuilder.addNextIntent(intent);
                // Gets a PendingIntent containing the entire back stack
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(resultPendingIntent);
                // Issue the notification with notification manager.
                NotificationManager notificationManager;
                notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder.setAutoCancel(true);
                notificationManager.notify(1, notificationBuilder.build());//id is 1
            }

        }
        else {
            // Data-only message. Each entry is copied as a string into a Bundle for
            // NotificationsManager.
            Bundle bundle = new Bundle();

            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }

            // Messages NotificationsManager can present go to it with a BaseActivity intent. All
            // others fall back to the "title" and "body" keys.
            if (NotificationsManager.canPresentCard(bundle)) {
                NotificationsManager.presentNotification(this, bundle, new Intent(getApplicationContext(), BaseActivity.class));
            } else {
                //defaultSoundUri handles  the sounds associated with notification
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String title = bundle.getString("title");
                String body = bundle.getString("body");
                if( title!= null && body!= null) {
                    // Build the notification object.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        notificationBuilder = new Notification.Builder(context);
                    } else {
                        //this handles the android OS compatibility for notifications
                        notificationBuilder = new Notification.Builder(context, "default");
                    }
                    notificationBuilder.setContentText(body)
                            .setContentTitle(title)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setSmallIcon(R.drawable.waitr_notification_icon)
                            .setSound(defaultSoundUri)
                            .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                            .setStyle(new Notification.BigTextStyle().bigText(body));
                    Intent branchIntent= new Intent(context, RestaurantListActivity.class);
                    branchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //open the recent orders in the profile screen
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("open_with_recent_orders", true);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addParentStack(ProfileActivity.class);
                    // Adds the Intent to the top of the stack
                    stackBuilder.addNextIntent(branchIntent);
                    stackBuilder.addNextIntent(intent);
                    // Gets a PendingIntent containing the entire back stack
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(resultPendingIntent);
                    // Issue the notification with notification manager.
                    NotificationManager notificationManager;
                    notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                    notificationBuilder.setAutoCancel(true);
                    notificationManager.notify(1, notificationBuilder.build());//id is 1
                }
            }
        }
    }
}
