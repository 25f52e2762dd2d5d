/*
 * Error action that MembersApiService.submitMemberOrder attaches with doOnError, so call receives
 * any Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class SubmitMemberOrderCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    SubmitMemberOrderCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
