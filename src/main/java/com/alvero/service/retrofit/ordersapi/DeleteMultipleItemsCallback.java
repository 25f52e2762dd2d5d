/*
 * Error action that MembersApiService.deleteMultipleItems attaches with doOnError, so call
 * receives any Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class DeleteMultipleItemsCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    DeleteMultipleItemsCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
