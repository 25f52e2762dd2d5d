/*
 * Gson model wrapping this device's push token string under the JSON key "token"; null until set.
 */
package com.alvero.model.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * Push token of this device.
 */
public class DeviceToken {

    @SerializedName("token")
    private String token = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
