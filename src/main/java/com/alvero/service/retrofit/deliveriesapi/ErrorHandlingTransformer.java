/*
 * Observable transformer that turns each Result into either its successful Response or a
 * categorized error through DeliveriesApiClient.mapResult. It then resubscribes through
 * RetryWithBackoff whenever DeliveriesApiClient.shouldRetry accepts the error.
 */
package com.alvero.service.retrofit.deliveriesapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func1;

/**
 * Transforms Result observables into the correct Response observables,
 * retrying when the server is probably unreachable.
 */
final class ErrorHandlingTransformer<T> implements Observable.Transformer<Result<T>, Response<T>> {
    private final DeliveriesApiClient client;

    ErrorHandlingTransformer(DeliveriesApiClient client) {
        this.client = client;
    }

    @Override
    public final Observable<Response<T>> call(Observable<Result<T>> observable) {
        final DeliveriesApiClient theClient = this.client;
        return observable
            .flatMap((Func1<Result<T>, Observable<? extends Response<T>>>) result -> {
                return theClient.mapResult(result);
            })
            .retryWhen(new RetryWithBackoff(DeliveriesApiClient::shouldRetry));
    }
}
