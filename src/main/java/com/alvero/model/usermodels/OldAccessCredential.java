/*
 * The credentials sit under a "token" key, so the access token is read as
 * getToken().getAccessToken(); getToken() returns null when the key is absent.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a client-credentials token request.
 */
public class OldAccessCredential {

    @SerializedName("token")
    private Token token = null;

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }
}
