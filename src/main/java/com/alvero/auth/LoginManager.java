/*
 * Sends a login request through the session API and relays the Retrofit response to subscribers of
 * loginResponses. The network call runs on a new thread, and the result is delivered on the
 * Android main thread.
 */
package com.alvero.auth;

import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.usersapi.SessionManager;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class LoginManager{
    private SessionManager sessionApi = SessionManager.getInstance();

    public rx.subjects.PublishSubject<Response<User>> loginResponses = rx.subjects.PublishSubject.create();
    private rx.subjects.PublishSubject<Response<User>> userResponses = rx.subjects.PublishSubject.create();

    public final rx.subjects.PublishSubject<Response<User>> renewLoginResponses(){
        loginResponses = rx.subjects.PublishSubject.create();
        return loginResponses;
    }

    /**
     * PublishSubject replays nothing, so subscribe to loginResponses before calling. The subject
     * completes after this one response, so call renewLoginResponses before logging in again.
     */
    public final void login(UserLogin userLogin){
        sessionApi.login(userLogin)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(loginResponses);
    }

    public LoginManager(){}
}
