/*
 * Turns the raw Result stream of a campaigns request into a stream of Response values. Each Result
 * goes through DonationsService.handleResult, which emits the response on success and a typed
 * error otherwise. retryWhen then gets a RetryWithBackoff that is built with shouldRetry as its
 * test.
 */
package com.alvero.service.retrofit.donationsapi;

import com.alvero.utility.RetryWithBackoff;

import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import rx.functions.Func1;

final class CampaignsTransformer implements Observable.Transformer {

    private final DonationsService service;


    @Override
    public final Object call(Object obj) {
        return ((Observable) obj)
                .flatMap(new Func1() {
                    @Override
                    public final Object call(Object obj) {
                        return service.handleResult((Result<?>) obj);
                    }
                })
                .retryWhen(new RetryWithBackoff(DonationsService::shouldRetry));
    }

    CampaignsTransformer(DonationsService service) {
        this.service = service;
    }
}
