/*
 * Gson writes it as a JSON object with the single key refresh_token, which holds the value that a
 * Token's refresh_token field carries.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Renews a login with its refresh token.
 */
public class UserLoginRefresh {

    @SerializedName("refresh_token")
    private String refreshToken = null;

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
