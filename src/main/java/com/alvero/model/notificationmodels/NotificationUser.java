/*
 * Gson model carrying only the id of the user a push token is registered for, under "id".
 */
package com.alvero.model.notificationmodels;

import com.google.gson.annotations.SerializedName;

/**
 * User a push token belongs to.
 */
public class NotificationUser {

    @SerializedName("id")
    private String id = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
