/*
 * Requests the getBraintreeToken endpoint after a session refresh. An HTTP 200 Response<User> has
 * its token saved in SessionManager and the client credential reloaded before the Bearer header is
 * built. Other statuses return null.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;

import retrofit2.Response;

import rx.functions.Func1;

public final class GetBraintreeTokenCall implements Func1 {
    final UsersApiClient client;

    public GetBraintreeTokenCall(UsersApiClient client) {
        this.client = client;
    }

    @Override
    public final Object call(Object o) {
        Response<User> response = (Response<User>) o;
        if (response.code() == 200) {
            Token token = response.body().getToken();
            // Long arithmetic, so 1200 becomes 1200000.
            Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
            // Must come before getAuthHeader reads credential.
            client.refreshCredential();
            return client.usersService.getBraintreeToken(client.getAuthHeader());
        } else {
            return null;
        }
    }
}
