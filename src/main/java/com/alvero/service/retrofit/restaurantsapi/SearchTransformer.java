package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.d_2;

final class SearchTransformer implements d_2.c_2 {

    private final SearchClient client;

    @Override
    public final Object a(final Object origin) {
        // Order matters: shouldRetry only knows the exceptions handleResult produces, so the
        // mapping precedes the retry.
        return ((d_2) origin)
                .a((rx.b.e<Result, d_2>) result -> client.handleResult(result))
                .c(new RetryWithBackoff(SearchClient::shouldRetry));
    }

    SearchTransformer(final SearchClient client) {
        this.client = client;
    }
}
