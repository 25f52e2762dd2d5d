/*
 * Observable transformer applied by UsersService requests: each Result goes to handleResult, which
 * emits the Response or an error, and errors reach RetryWithBackoff with UsersService.shouldRetry
 * as its test.
 */
package com.alvero.service.retrofit.usersapi;

import retrofit2.adapter.rxjava.Result;

import rx.functions.Func1;
import rx.Observable;
import com.alvero.utility.RetryWithBackoff;

final class UsersResultTransformer implements Observable.Transformer {
    private final UsersService service;

    @Override
    public final Object call(Object o) {
        final UsersService service = this.service;
        // flatMap lets handleResult swap a Result for an error Observable that retryWhen can act
        // on.
        return ((Observable) o).flatMap((Func1<Result, Observable>) result -> {
            return service.handleResult(result);
        }).retryWhen(new RetryWithBackoff(UsersService::shouldRetry));
    }

    UsersResultTransformer(UsersService usersService) {
        this.service = usersService;
    }
}
