package com.alvero.service.retrofit.ordersapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.b.e;
import rx.Observable;

final class MembersResponseTransformer implements Observable.c_2 {
    private final MembersApiService service;

    MembersResponseTransformer(MembersApiService service) {
        this.service = service;
    }

    /**
     * Runs each Result through handleResult, then applies RetryWithBackoff, with shouldRetry
     * deciding which of the resulting errors are retried.
     */
    @Override
    public final Object a(Object source) {
        MembersApiService service = this.service;
        return ((Observable) source).a((e<Result, Observable>) it -> {
            return service.handleResult(it);
        }).c(new RetryWithBackoff(MembersApiService::shouldRetry));
    }
}
