package com.alvero.service.retrofit.ordersapi;

/**
 * Holds an OrdersClient reference; call ignores its argument and does nothing.
 */
final class EmptyActionD implements rx.b.b_2 {
    private final OrdersClient delegate;

    EmptyActionD(OrdersClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void call(Object aLong) {}

}
