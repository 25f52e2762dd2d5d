/*
 * Adds the current guest session's tokens to each outgoing request before passing it on. With no
 * session or no token, the request goes out unchanged. addGuestHeaders is also used by
 * GuestAuthenticator when it retries with a refreshed token.
 */
package com.twitter.sdk.android.core.internal.auth;

import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class GuestAuthInterceptor implements Interceptor {
    final GuestSessionProvider sessionManager;

    public GuestAuthInterceptor(GuestSessionProvider provider) {
        sessionManager = provider;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Session<GuestAuthToken> session = sessionManager.getCurrentSession();
        GuestAuthToken authToken = session == null ? null : session.getAuthToken();
        if (authToken != null) {
            Request.Builder builder = request.newBuilder();
            addGuestHeaders(builder, authToken);
            request = builder.build();
        }
        return chain.proceed(request);
    }

    static void addGuestHeaders(Request.Builder request, GuestAuthToken guestAuthToken) {
        // header() replaces any existing value: token type bearer with access token abc gives
        // "Authorization: bearer abc".
        request.header("Authorization", guestAuthToken.getTokenType() + " " + guestAuthToken.getAccessToken());
        request.header("x-guest-token", guestAuthToken.getGuestToken());
    }
}
