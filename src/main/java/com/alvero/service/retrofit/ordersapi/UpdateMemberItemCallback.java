/*
 * Error action that MembersApiService.updateMemberItem attaches with doOnError, so call receives
 * any Throwable the raw request emits.
 */
package com.alvero.service.retrofit.ordersapi;

final class UpdateMemberItemCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    UpdateMemberItemCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
