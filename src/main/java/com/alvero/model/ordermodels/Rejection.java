package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Set when the restaurant rejected or cancelled the order.
 */
public class Rejection {

    @SerializedName("reason")
    private String reason = null;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
