package com.alvero.service.retrofit.ordersapi;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.b.e;

/**
 * Maps each Result through handleResult, with no RetryWithBackoff stage, unlike
 * ErrorHandlingTransformer.
 */
final class ResultTransformer implements Observable.Transformer {
    private final OrdersClient owner;

    ResultTransformer(OrdersClient presenter) {
        owner = presenter;
    }

    @Override
    public final Object a(Object obj) {
        OrdersClient ordersClient = owner;
        return ((Observable) obj).a((e<Result, Observable>) result -> {
            return ordersClient.handleResult(result);
        });
    }
}
