/*
 * Shared response pipeline for every CollectionsClient request: each Result is mapped through
 * CollectionsClient.handleResult, and errors that shouldRetry accepts make RetryWithBackoff
 * resubscribe.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;

final class CollectionTransformer implements Observable.Transformer {

    private final CollectionsClient client;

    @Override
    public final Object call(final Object origin) {
        // retryWhen resubscribes to the whole upstream, so an accepted retry sends the HTTP
        // request again.
        return ((Observable) origin)
                .flatMap((rx.functions.Func1<Result, Observable>) result -> client.handleResult(result))
                .retryWhen(new RetryWithBackoff(CollectionsClient::shouldRetry));
    }

    CollectionTransformer(final CollectionsClient client) {
        this.client = client;
    }
}
