/*
 * Follows a session refresh with an address creation: on an HTTP 200 refresh Response<User> it
 * saves the new token, reloads the client credential and returns the createAddress request for
 * SessionManager's current user. Any other status yields null.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;

import retrofit2.Response;

import rx.functions.Func1;

public final class AddAddressCall implements Func1 {

    final NewAddress address;
    final UsersApiClient client;

    public AddAddressCall(UsersApiClient client, NewAddress address) {
        this.client = client;
        this.address = address;
    }

    @Override
    public final Object call(Object o) {
        Response<User> response = (Response<User>) o;
        if (response.code() == 200) {
            Token token = response.body().getToken();
            // The 1000L factor makes the product long, so 3600 gives 3600000.
            Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
            // Must run after saveCredentials so that getAuthHeader reads the new token.
            client.refreshCredential();
            return client.usersService.createAddress(client.getAuthHeader(), SessionManager.getInstance().currentUser.getId(), address);
        } else {
            return null;
        }
    }
}
