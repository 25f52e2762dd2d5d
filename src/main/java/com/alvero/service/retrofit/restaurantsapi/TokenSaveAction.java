/*
 * Saves the client-credentials token into SessionManager when authenticate's response arrives, so
 * RestaurantsService.bearerToken can read it afterwards.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Token;
import com.alvero.service.retrofit.usersapi.SessionManager;

import retrofit2.Response;

final class TokenSaveAction implements rx.functions.Action1 {

    private final RestaurantsService restaurantsService;

    TokenSaveAction(final RestaurantsService restaurantsService) {
        this.restaurantsService = restaurantsService;
    }

    @Override
    public final void call(final Object response) {
        Response<OldAccessCredential> clientCred = (Response) response;
        // Only status 200 is saved; any other response passes through with nothing stored.
        if (clientCred.code() == 200) {
            Token token = clientCred.body().getToken();
            // Multiplied by 1000 in long arithmetic, e.g. 3600 becomes 3600000.
            Long expiresIn = token.getExpiresIn() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiresIn, null, -1L);
            // Marks the session as a demo user after saving.
            SessionManager.getInstance().isDemoUser = true;
        }
    }
}
