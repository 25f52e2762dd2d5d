/*
 * Stores a client-credentials token from a login response in the shared SessionManager and marks
 * the session with isDemoUser. Any status other than 200 saves nothing, which NotificationsManager
 * then detects as a null credential.
 */
package com.alvero.service.retrofit.notificationsapi;

import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Token;
import com.alvero.service.retrofit.usersapi.SessionManager;

import retrofit2.Response;

import rx.functions.Action1;

final class SaveTokenAction implements Action1 {

    private final NotificationsManager manager;

    SaveTokenAction(NotificationsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void call(Object obj) {
        Response<OldAccessCredential> response = (Response<OldAccessCredential>) obj;
        if (response.code() == 200) {
            OldAccessCredential credential = response.body();
            Token token = credential.getToken();
            // Scales expiresIn by 1000 for the millisecond value saved; the 1000L literal keeps
            // the product in long arithmetic, so 3600 gives 3600000.
            Long expiresInMillis = token.getExpiresIn().intValue() * 1000L;
            SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiresInMillis, null, -1L);
            SessionManager.getInstance().isDemoUser = true;
        }
    }
}
