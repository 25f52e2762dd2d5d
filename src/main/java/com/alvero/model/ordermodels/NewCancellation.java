package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Cancels an order, with the reason shown to the restaurant.
 */
public class NewCancellation {

    @SerializedName("reason")
    private String reason = null;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
