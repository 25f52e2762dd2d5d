/*
 * Action1 holding an OrdersClient reference; call accepts any value and returns at once without
 * using it.
 */
package com.alvero.service.retrofit.ordersapi;

final class EmptyActionF implements rx.functions.Action1 {
    private final OrdersClient delegate;

    EmptyActionF(OrdersClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void call(Object aLong) {}
}
