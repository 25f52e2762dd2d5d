package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.d_2;

final class CollectionTransformer implements d_2.c_2 {

    private final CollectionsClient client;

    @Override
    public final Object a(final Object origin) {
        // handleResult must run before the retry step, because shouldRetry only recognises the
        // exception types that handleResult creates.
        return ((d_2) origin)
                .a((rx.b.e<Result, d_2>) result -> client.handleResult(result))
                .c(new RetryWithBackoff(CollectionsClient::shouldRetry));
    }

    CollectionTransformer(final CollectionsClient client) {
        this.client = client;
    }
}
