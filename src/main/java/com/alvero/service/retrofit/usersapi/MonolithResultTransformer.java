package com.alvero.service.retrofit.usersapi;

import retrofit2.adapter.rxjava.Result;

import rx.b.e;
import rx.Observable;
import com.alvero.utility.RetryWithBackoff;

/**
 * Runs each Result through service.handleResult, then applies RetryWithBackoff with the narrower
 * MonolithService::shouldRetry as its test.
 */
final class MonolithResultTransformer implements Observable.c_2 {
    private final MonolithService service;

    @Override
    public final Object a(Object o) {
        final MonolithService service = this.service;
        return ((Observable) o).a((e<Result, Observable>) result -> {
            return service.handleResult(result);
        }).c(new RetryWithBackoff(MonolithService::shouldRetry));
    }

    MonolithResultTransformer(MonolithService monolithService) {
        this.service = monolithService;
    }
}
