/*
 * Turns a stream of Retrofit Results into Responses through the owner's handleResultError, then
 * applies retryWhen with a RetryWithBackoff built on OrdersClient.shouldRetry. Because retryWhen
 * resubscribes the source, a retry issues the request again.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func1;

final class ErrorHandlingTransformer implements Observable.Transformer {
    private final OrdersClient owner;

    @Override
    public final Object call(Object obj) {
        OrdersClient ordersClient = owner;
        return ((Observable) obj).flatMap((Func1<Result, Observable>) result -> {
            return ordersClient.handleResultError(result);
        }).retryWhen(new RetryWithBackoff(OrdersClient::shouldRetry));
    }

    ErrorHandlingTransformer(OrdersClient presenter) {
        owner = presenter;
    }


}
