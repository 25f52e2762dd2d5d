/*
 * Process-wide holder of the last two push token registrations built for this device, one for the
 * current sender id and one for the old one. getInstance creates the single instance lazily; the
 * setters replace the stored registrations and the getters return them as stored, null until set.
 */
package com.alvero.model;

import com.alvero.model.notificationmodels.NewNotificationToken;

/**
 * The last push token registrations sent for this device: the current one and the one for the
 * old sender id.
 */
public class CurrentGcmToken {

    private static CurrentGcmToken sInstance;
    private NewNotificationToken mNewNotificationToken;
    private NewNotificationToken mNewNotificationTokenOldSenderId;

    public static CurrentGcmToken getInstance() {

        // Locks on the class object so two threads calling for the first time cannot each create
        // an instance.
        synchronized (CurrentGcmToken.class) {
            if (sInstance == null) {
                sInstance = new CurrentGcmToken();
            }
            return sInstance;
        }
    }

    private CurrentGcmToken() {}

    public NewNotificationToken getNewNotificationToken() {
        return mNewNotificationToken;
    }

    public void setNewNotificationToken(final NewNotificationToken newNotificationToken) {
        mNewNotificationToken = newNotificationToken;
    }

    public NewNotificationToken getNewNotificationTokenOldSenderId() {
        return mNewNotificationTokenOldSenderId;
    }

    public void setNewNotificationTokenOldSenderId(final NewNotificationToken newNotificationToken) {
        mNewNotificationTokenOldSenderId = newNotificationToken;
    }
}
