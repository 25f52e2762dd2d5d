package com.alvero.service.retrofit.usersapi;

import retrofit2.adapter.rxjava.Result;

import rx.b.e;
import rx.Observable;
import com.alvero.utility.RetryWithBackoff;

/**
 * Runs each Result through service.handleResult, then applies RetryWithBackoff with
 * UsersService::shouldRetry as its test.
 */
final class UsersResultTransformer implements Observable.c_2 {
    private final UsersService service;

    @Override
    public final Object a(Object o) {
        final UsersService service = this.service;
        return ((Observable) o).a((e<Result, Observable>) result -> {
            return service.handleResult(result);
        }).c(new RetryWithBackoff(UsersService::shouldRetry));
    }

    UsersResultTransformer(UsersService usersService) {
        this.service = usersService;
    }
}
