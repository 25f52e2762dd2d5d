/*
 * Read by Gson from the token object in a User or OldAccessCredential answer; the four fields map
 * to access_token, expires_in, refresh_token and refresh_expires_in.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Access token with its refresh token; lifetimes are in seconds.
 */
public class Token {

    @SerializedName("access_token")
    private String accessToken = null;

    /**
     * A boxed Integer, so an answer without expires_in leaves null, not 0, and unboxing that null
     * throws a NullPointerException.
     */
    @SerializedName("expires_in")
    private Integer expiresIn = null;

    @SerializedName("refresh_token")
    private String refreshToken = null;

    /**
     * Same as expiresIn, but for the refresh token's lifetime.
     */
    @SerializedName("refresh_expires_in")
    private Integer refreshExpiresIn = null;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getRefreshExpiresIn() {
        return refreshExpiresIn;
    }

    public void setRefreshExpiresIn(Integer refreshExpiresIn) {
        this.refreshExpiresIn = refreshExpiresIn;
    }
}
