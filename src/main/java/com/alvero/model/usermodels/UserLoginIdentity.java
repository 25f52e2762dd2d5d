package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * An identity from a sign-in provider: its uid and access token there.
 */
public class UserLoginIdentity {

    @SerializedName("uid")
    private String uid = null;

    @SerializedName("token")
    private String token = null;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
