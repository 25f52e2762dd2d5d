/*
 * Error action that MembersApiService.updatePaymentToken attaches with doOnError, so call receives
 * any Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class UpdatePaymentTokenCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    UpdatePaymentTokenCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
