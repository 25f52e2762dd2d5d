package com.alvero.service.retrofit.ordersapi;

/**
 * Passed into deleteItem's chain; call ignores its argument and does nothing.
 */
final class DeleteItemCallback implements rx.b.b_2 {
    private final MembersApiService service;

    DeleteItemCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
