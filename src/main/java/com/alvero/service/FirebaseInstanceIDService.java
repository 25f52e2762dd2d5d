package com.alvero.service;

import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvero.R;
import com.alvero.model.CurrentGcmToken;
import com.alvero.model.notificationmodels.DeviceToken;
import com.alvero.model.notificationmodels.NewNotificationToken;
import com.alvero.model.notificationmodels.NotificationUser;
import com.alvero.service.retrofit.notificationsapi.NotificationsManager;
import com.alvero.service.retrofit.usersapi.SessionManager;

import io.intercom.android.sdk.push.IntercomPushClient;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * This is the Class used to get tne token from Firebase Servers and to register it in our server
 */
public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    /**
     * Every name in this array is subscribed to on each token refresh.
     */
    private static final String[] topics = {"global"};

    // Intercom
    private final IntercomPushClient intercomPushClient = new IntercomPushClient();

//following method handles getting the gcm  token generated
    @Override
    public void onTokenRefresh() {

        // GCM -  This code part is for old intercom push notification
        try {

            // This try is separate so that a failure to fetch or send the GCM token is only
            // logged. The Firebase token below is still sent.
            InstanceID instanceID = InstanceID.getInstance(this);
            String senderId = getResources().getString(R.string.intercom_gcm_sender_id);
            String token = instanceID.getToken(senderId, "GCM");
            Log.i("WaitrInstanceIDLS", "GCM Registration Token: " + token);
            // Intercom still receives the token when no user is logged in, because this call then
            // does nothing and returns normally.
            sendOldSenderTokenToServer(token);
            intercomPushClient.sendTokenToIntercom(getApplication(), token);
        } catch (Exception e) {
            Log.e("WaitrInstanceIDLS", "Failed to refresh GCM Token.", e);
        }

        // This token goes on to sendTokenToServer without a null check here or there.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // If you want to send messages to this application instance or
        //manage this apps subscriptions on the server side, send the Instance ID token
        //to your app server.
        sendTokenToServer(refreshedToken);
        Log.d("WaitrInstanceIDLS", "Refreshed token: " + refreshedToken);

        String pushToken = refreshedToken;

        AppEventsLogger.setPushNotificationsRegistrationId(pushToken);

        GcmPubSub.getInstance(this);
        for (String topic : topics) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

    /**
     * Sends the Firebase token of the logged-in user to the notification server.
     *
     * @param token The new token.
     */
    //following method handles sending gcm token create request to our server
    public static void sendTokenToServer(final String token) {
        // A token is registered only for a logged-in user with a non-empty id. Otherwise nothing
        // is stored or sent, so a token refreshed before login is not sent from here.
        String user_id = null;
        if (SessionManager.getInstance().loggedIn) {
            user_id = SessionManager.getInstance().currentUser.getId();
        }
        if (user_id != null && !user_id.equals("")) {
            //create model for gcm token create request
            NewNotificationToken newNotificationToken = new NewNotificationToken();
            NotificationUser notificationUser = new NotificationUser();
            DeviceToken deviceToken = new DeviceToken();
            deviceToken.setToken(token);
            notificationUser.setId(user_id);
            newNotificationToken.setDeviceToken(deviceToken);
            newNotificationToken.setNotificationUser(notificationUser);
            // The request is stored before the network call, so CurrentGcmToken holds the latest
            // token even when the send fails.
            CurrentGcmToken.getInstance().setNewNotificationToken(newNotificationToken);

            //creating observale for gcm token create
            Observable call = NotificationsManager.getInstance().createNotificationToken(newNotificationToken).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            call.subscribe(new Subscriber<Response>() {
                @Override
                public void onCompleted() {
                    Log.e("GCM","on Complete");

                }

                @Override
                public void onError(Throwable error) {
                    Log.e("GCM","error");
                    // A failed send is only logged. Nothing here retries it.
                    Log.e("WaitrInstanceIDLS", "ERROR: GCM token <" + token +"> send failed. Message: " + error.getMessage());
                }

                @Override
                public void onNext(Response response) {
                    Log.e("GCM","in OnNext");
                    Log.e("response",response.toString());
                    Log.e("response",Integer.toString(response.code()));
                    // Non-200 responses still arrive in onNext, not onError. Only 200 logs as
                    // sent.
                    if(response.code() == 200){
                        Log.v("WaitrInstanceIDLS", "GCM token <" + token + "> sent to server.");
                    }
                }
            });
        }

    }

    /**
     * Sends the GCM token of the old sender id of the logged-in user to the notification server.
     *
     * @param token The new token.
     */
    //following method handles sending gcm token create request to our server
    public static void sendOldSenderTokenToServer(final String token) {
        // Same flow as sendTokenToServer, differing only in where the request is kept.
        String user_id = null;
        if (SessionManager.getInstance().loggedIn) {
            user_id = SessionManager.getInstance().currentUser.getId();
        }
        if (user_id != null && !user_id.equals("")) {
            //create model for gcm token create request
            NewNotificationToken newNotificationToken = new NewNotificationToken();
            NotificationUser notificationUser = new NotificationUser();
            DeviceToken deviceToken = new DeviceToken();
            deviceToken.setToken(token);
            notificationUser.setId(user_id);
            newNotificationToken.setDeviceToken(deviceToken);
            newNotificationToken.setNotificationUser(notificationUser);
            // Kept in its own slot, so it does not overwrite the Firebase token request saved by
            // sendTokenToServer.
            CurrentGcmToken.getInstance().setNewNotificationTokenOldSenderId(newNotificationToken);

            //creating observale for gcm token create
            Observable call = NotificationsManager.getInstance().createNotificationToken(newNotificationToken).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            call.subscribe(new Subscriber<Response>() {
                @Override
                public void onCompleted() {
                    Log.e("GCM", "on Complete");

                }

                @Override
                public void onError(Throwable error) {
                    Log.e("GCM", "error");
                    Log.e("WaitrInstanceIDLS", "ERROR: GCM token <" + token + "> send failed. Message: " + error.getMessage());
                }

                @Override
                public void onNext(Response response) {
                    Log.e("GCM", "in OnNext");
                    Log.e("response", response.toString());
                    Log.e("response", Integer.toString(response.code()));
                    if (response.code() == 200) {
                        Log.v("WaitrInstanceIDLS", "GCM token <" + token + "> sent to server.");
                    }
                }
            });
        }
    }

}
