/*
 * Wraps one nullable debug message string read from an error response, with no logic beyond get
 * and set.
 */
package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Debug details of an ErrorBody.
 */
public class ErrorDebug {

    @SerializedName("message")
    private String message = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
