package com.alvero.service.retrofit.usersapi;

/**
 * One stored credential of the session: the user's ("user") or the app's client-credentials one
 * ("default"). The times are absolute, in milliseconds; -1 means none.
 */
public class WTRAccessCredential {
    public String type;
    public String email;
    public String userId;
    public String accessToken;
    public long expiresAt;
    public String refreshToken;
    public long refreshExpiresAt;

    final boolean isValid() {
        return System.currentTimeMillis() < expiresAt;
    }
}
