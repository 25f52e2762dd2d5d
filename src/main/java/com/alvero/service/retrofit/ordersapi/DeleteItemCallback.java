/*
 * Error action that MembersApiService.deleteItem attaches with doOnError, so call receives any
 * Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class DeleteItemCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    DeleteItemCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
