/*
 * Chains card creation onto a session refresh. An HTTP 200 Response<User> has its token saved in
 * SessionManager and the client credential reloaded, and the createCard request is returned for
 * the session's current user. Other statuses give null.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;

import retrofit2.Response;

import rx.functions.Func1;

public final class AddCardCall implements Func1 {

    final NewCard card;
    final UsersApiClient client;

    public AddCardCall(UsersApiClient client, NewCard card) {
        this.client = client;
        this.card = card;
    }

    @Override
    public final Object call(Object o) {
        Response<User> response = (Response<User>) o;
        if (response.code() == 200) {
            Token token = response.body().getToken();
            // Scaled by 1000L in long arithmetic, so 600 becomes 600000.
            Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
            // Reload after saving, or getAuthHeader would read the old credential.
            client.refreshCredential();
            return client.usersService.createCard(client.getAuthHeader(), SessionManager.getInstance().currentUser.getId(), card);
        } else {
            return null;
        }
    }
}
