package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Error response body of the APIs: a code, a message for the user and optional debug details.
 */
public class ErrorBody {

    @SerializedName("code")
    private String code = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("debug")
    private ErrorDebug debug = null;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorDebug getDebug() {
        return debug;
    }

    public void setDebug(ErrorDebug debug) {
        this.debug = debug;
    }
}
