/*
 * Registers a new user through the users API client. The call runs on a new thread, and the
 * Retrofit response is published to userResponses on the Android main thread.
 */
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

    public rx.subjects.PublishSubject<Response<User>> userResponses = rx.subjects.PublishSubject.create();
    private rx.subjects.PublishSubject<Response<Address>> addressResponses = rx.subjects.PublishSubject.create();
    private rx.subjects.PublishSubject<Response<Card>> cardResponses = rx.subjects.PublishSubject.create();
    private rx.subjects.PublishSubject<Response<Phone>> phoneResponses = rx.subjects.PublishSubject.create();

    public final rx.subjects.PublishSubject<Response<User>> renewUserResponses(){
        userResponses = rx.subjects.PublishSubject.create();
        return userResponses;
    }

    /**
     * The single userResponses subject ends with this response. A retry after a failure therefore
     * needs renewUserResponses and a fresh subscription first. A Response with an error status is
     * still delivered as a normal item.
     */
    public final void register(NewUser newUser){
        usersApi.createUser(newUser)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(userResponses);
    }

    public UserRegistration(){}
}
