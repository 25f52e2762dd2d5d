/*
 * OkHttp Authenticator that handles a failed guest request by asking the session provider for a
 * refreshed guest session and retrying once with its tokens. The expired token is rebuilt from the
 * failed request's own headers and passed to refreshCurrentSession.
 */
package com.twitter.sdk.android.core.internal.auth;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

public final class GuestAuthenticator implements Authenticator {
    final GuestSessionProvider sessionManager;

    public GuestAuthenticator(GuestSessionProvider provider) {
        sessionManager = provider;
    }

    @Override
    public final Request authenticate(Response response) throws IOException {
        boolean firstAttempt = true;
        Response prior = response;
        int responseCount = 1;
        // Counts this response and every prior one: a first failure gives 1, and the failure of a
        // retry gives 2.
        while (true) {
            prior = prior.priorResponse();
            if (prior == null) {
                break;
            }
            responseCount++;
        }
        if (responseCount >= 2) {
            firstAttempt = false;
        }
        // Only a first failure is retried, so a failing retry returns null and OkHttp does not
        // keep looping.
        if (firstAttempt) {
            GuestSessionProvider provider = sessionManager;
            Headers headers = response.request().headers();
            String authorization = headers.get("Authorization");
            String guestToken = headers.get("x-guest-token");
            GuestSession expiredSession = null;
            if (authorization != null && guestToken != null) {
                // The access token is the Authorization value with "bearer " removed; if either
                // header is missing, null is passed as the expired session.
                expiredSession = new GuestSession(new GuestAuthToken("bearer", authorization.replace("bearer ", ""), guestToken));
            }
            Session<GuestAuthToken> session = provider.refreshCurrentSession(expiredSession);
            GuestAuthToken authToken = session == null ? null : session.getAuthToken();
            if (authToken != null) {
                Request.Builder builder = response.request().newBuilder();
                GuestAuthInterceptor.addGuestHeaders(builder, authToken);
                return builder.build();
            }
        }
        // Returning null tells OkHttp to stop and deliver the failed response.
        return null;
    }
}
