/*
 * Retrofit declaration of a GET on firebase-tokens that sends the given string as the
 * Authorization header and wraps the reply in a Result.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.model.ordermodels.FirebaseTokenBody;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Observable;

public interface FirebaseApi {
    @GET("firebase-tokens")
    Observable<Result<FirebaseTokenBody>> getFirebaseToken(@Header("Authorization") String token);
}
