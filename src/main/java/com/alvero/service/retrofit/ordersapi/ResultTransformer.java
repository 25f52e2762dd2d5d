/*
 * Turns a stream of Retrofit Results into Responses by flatMapping each one through the owning
 * OrdersClient's handleResult. Unlike ErrorHandlingTransformer, it adds no retry.
 */
package com.alvero.service.retrofit.ordersapi;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func1;

final class ResultTransformer implements Observable.Transformer {
    private final OrdersClient owner;

    ResultTransformer(OrdersClient presenter) {
        owner = presenter;
    }

    @Override
    public final Object call(Object obj) {
        OrdersClient ordersClient = owner;
        return ((Observable) obj).flatMap((Func1<Result, Observable>) result -> {
            return ordersClient.handleResult(result);
        });
    }
}
