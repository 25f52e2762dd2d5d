package com.alvero.auth;

import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class UserRegistration{
    private UsersApiClient usersApi = UsersApiClient.getInstance();

    public rx.subjects.a_2<Response<User>> userResponses = rx.subjects.a_2.d();
    private rx.subjects.a_2<Response<Address>> addressResponses = rx.subjects.a_2.d();
    private rx.subjects.a_2<Response<Card>> cardResponses = rx.subjects.a_2.d();
    private rx.subjects.a_2<Response<Phone>> phoneResponses = rx.subjects.a_2.d();

    public final rx.subjects.a_2<Response<User>> renewUserResponses(){
        userResponses = rx.subjects.a_2.d();
        return userResponses;
    }

    public final void register(NewUser newUser){
        usersApi.createUser(newUser)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(userResponses);
    }

    public UserRegistration(){}
}
