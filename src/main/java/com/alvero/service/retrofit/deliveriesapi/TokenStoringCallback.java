/*
 * Action run on a client-credentials token reply that, for status 200, saves the token as the
 * default session in SessionManager and flags the session as a demo user.
 */
package com.alvero.service.retrofit.deliveriesapi;

import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Token;
import com.alvero.service.retrofit.usersapi.SessionManager;

import retrofit2.Response;

import rx.functions.Action1;

/**
 * Stores a successfully fetched client-credentials token as the default session.
 */
final class TokenStoringCallback implements Action1<Response<OldAccessCredential>> {
    private final DeliveriesService service;

    TokenStoringCallback(DeliveriesService service) {
        this.service = service;
    }

    @Override
    public final void call(Response<OldAccessCredential> response) {
        // Any other status code leaves the stored session untouched.
        if(response.code() == 200) {
            Token token = response.body().getToken();
            // Converts seconds to milliseconds, multiplying as a long so the result cannot
            // overflow an int: an expiresIn of 3600 gives 3600000.
            Long expires = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials(
                "waitr_user_default", null, "default",
                token.getAccessToken(), expires.longValue(),
                null, -1L
            );
            SessionManager.getInstance().isDemoUser = true;
        }
    }
}
