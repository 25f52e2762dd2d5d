package com.alvero.service.retrofit.ordersapi;

/**
 * Passed into addItems' chain; call ignores its argument and does nothing.
 */
final class AddItemsCallback implements rx.functions.Action1 {
    private final MembersApiService service;

    AddItemsCallback(MembersApiService service) {
        this.service = service;
    }

    @Override
    public final void call(Object aLong) {}
}
