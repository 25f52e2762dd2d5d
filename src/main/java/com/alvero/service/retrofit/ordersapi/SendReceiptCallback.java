/*
 * Error action that MembersApiService.sendReceipt attaches with doOnError, so call receives any
 * Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class SendReceiptCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    SendReceiptCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
