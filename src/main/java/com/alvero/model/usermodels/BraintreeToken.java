package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Client token for setting up card entry with the payment provider.
 */
public class BraintreeToken {

    @SerializedName("token")
    private String token = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
