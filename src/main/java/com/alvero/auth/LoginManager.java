package com.alvero.auth;

import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.usersapi.SessionManager;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class LoginManager{
    private SessionManager sessionApi = SessionManager.getInstance();

    public rx.subjects.a_2<Response<User>> loginResponses = rx.subjects.a_2.d();
    private rx.subjects.a_2<Response<User>> userResponses = rx.subjects.a_2.d();

    public final rx.subjects.a_2<Response<User>> renewLoginResponses(){
        loginResponses = rx.subjects.a_2.d();
        return loginResponses;
    }

    public final void login(UserLogin userLogin){
        sessionApi.login(userLogin)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(loginResponses);
    }

    public LoginManager(){}
}
