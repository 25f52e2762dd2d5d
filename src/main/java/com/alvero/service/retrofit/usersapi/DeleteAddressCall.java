/*
 * Deletes an address once a session refresh succeeds. For an HTTP 200 Response<User> it stores the
 * new token, reloads the client credential and returns deleteAddress for the userId and id fixed
 * at construction; any other status returns null.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;

import retrofit2.Response;

import rx.functions.Func1;

public final class DeleteAddressCall implements Func1 {
    final UsersApiClient client;
    final String userId;
    final String id;

    public DeleteAddressCall(UsersApiClient client, String userId, String id) {
        this.client = client;
        this.userId = userId;
        this.id = id;
    }

    @Override
    public final Object call(Object o) {
        Response<User> response = (Response<User>) o;
        if (response.code() == 200) {
            Token token = response.body().getToken();
            Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
            // Without this reload, getAuthHeader would still use the credential held before the
            // save.
            client.refreshCredential();
            return client.usersService.deleteAddress(client.getAuthHeader(), userId, id);
        } else {
            return null;
        }
    }
}
