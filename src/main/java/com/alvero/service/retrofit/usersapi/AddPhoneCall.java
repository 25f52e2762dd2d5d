/*
 * Used as a flatMap step after a session refresh to create a phone. When the Response<User> code
 * is 200 it saves the returned token, reloads the client credential and returns createPhone for
 * the current session user; otherwise it returns null.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;

import retrofit2.Response;

import rx.functions.Func1;

public final class AddPhoneCall implements Func1 {

    final NewPhone phone;
    final UsersApiClient client;

    public AddPhoneCall(UsersApiClient client, NewPhone phone) {
        this.client = client;
        this.phone = phone;
    }

    @Override
    public final Object call(Object o) {
        Response<User> response = (Response<User>) o;
        if (response.code() == 200) {
            Token token = response.body().getToken();
            // Long multiplication, so an expiresIn of 7200 is stored as 7200000.
            Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
            client.refreshCredential();
            return client.usersService.createPhone(client.getAuthHeader(), SessionManager.getInstance().currentUser.getId(), phone);
        } else {
            return null;
        }
    }
}
