/*
 * Applied by MembersApiService to every member call: flatMap passes each Result through
 * handleResult, then retryWhen adds RetryWithBackoff, with shouldRetry deciding which errors
 * qualify for another attempt.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.functions.Func1;
import rx.Observable;

final class MembersResponseTransformer implements Observable.Transformer {
    private final MembersApiService service;

    MembersResponseTransformer(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final Object call(Object source) {
        MembersApiService service = this.service;
        return ((Observable) source).flatMap((Func1<Result, Observable>) it -> {
            return service.handleResult(it);
        }).retryWhen(new RetryWithBackoff(MembersApiService::shouldRetry));
    }
}
