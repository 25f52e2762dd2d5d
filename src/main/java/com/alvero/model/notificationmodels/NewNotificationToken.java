/*
 * Gson request body pairing a DeviceToken under "device_token" with its owning NotificationUser
 * under "user"; both start null.
 */
package com.alvero.model.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Registers this device's push token for a user.
 */
public class NewNotificationToken {

    @SerializedName("device_token")
    private DeviceToken deviceToken = null;

    /**
     * The Java name differs from the key; the annotation is what keeps the JSON key as "user".
     */
    @SerializedName("user")
    private NotificationUser notificationUser = null;

    public DeviceToken getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(DeviceToken deviceToken) {
        this.deviceToken = deviceToken;
    }

    public NotificationUser getNotificationUser() {
        return notificationUser;
    }

    public void setNotificationUser(NotificationUser notificationUser) {
        this.notificationUser = notificationUser;
    }
}
