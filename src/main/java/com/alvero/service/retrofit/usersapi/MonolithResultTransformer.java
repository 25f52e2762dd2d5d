/*
 * Observable transformer that MonolithService applies to its Retrofit calls: each Result goes to
 * handleResult, which emits the Response or an error, and errors reach RetryWithBackoff with
 * MonolithService.shouldRetry as its test.
 */
package com.alvero.service.retrofit.usersapi;

import retrofit2.adapter.rxjava.Result;

import rx.functions.Func1;
import rx.Observable;
import com.alvero.utility.RetryWithBackoff;

final class MonolithResultTransformer implements Observable.Transformer {
    private final MonolithService service;

    @Override
    public final Object call(Object o) {
        final MonolithService service = this.service;
        // flatMap lets handleResult swap a Result for an error Observable, which retryWhen then
        // sees as a stream error.
        return ((Observable) o).flatMap((Func1<Result, Observable>) result -> {
            return service.handleResult(result);
        }).retryWhen(new RetryWithBackoff(MonolithService::shouldRetry));
    }

    MonolithResultTransformer(MonolithService monolithService) {
        this.service = monolithService;
    }
}
