package com.alvero.service.retrofit.ordersapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.b.e;

/**
 * Maps each Result through handleResultError. RetryWithBackoff gets shouldRetry, which accepts
 * only connection and timeout errors.
 */
final class ErrorHandlingTransformer implements Observable.Transformer {
    private final OrdersClient owner;

    @Override
    public final Object a(Object obj) {
        OrdersClient ordersClient = owner;
        return ((Observable) obj).a((e<Result, Observable>) result -> {
            return ordersClient.handleResultError(result);
        }).c(new RetryWithBackoff(OrdersClient::shouldRetry));
    }

    ErrorHandlingTransformer(OrdersClient presenter) {
        owner = presenter;
    }


}
