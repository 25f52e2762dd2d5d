/*
 * Applied to every SearchClient request: maps each Result through SearchClient.handleResult, then
 * lets RetryWithBackoff resubscribe when SearchClient.shouldRetry accepts the error.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

final class SearchTransformer implements Observable.Transformer {

    private final SearchClient client;

    @Override
    public final Object call(final Object origin) {
        // Resubscribing to origin issues the HTTP request again.
        return ((Observable) origin)
                .flatMap((rx.functions.Func1<Result, Observable>) result -> client.handleResult(result))
                .retryWhen(new RetryWithBackoff(SearchClient::shouldRetry));
    }

    SearchTransformer(final SearchClient client) {
        this.client = client;
    }
}
