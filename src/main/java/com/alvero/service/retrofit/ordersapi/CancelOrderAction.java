/*
 * OrdersClient's doOnError callback for cancelOrder; call receives the error and leaves it
 * untouched.
 */
package com.alvero.service.retrofit.ordersapi;

import rx.functions.Action1;

final class CancelOrderAction implements Action1 {
    private final OrdersClient owner;

    CancelOrderAction(OrdersClient presenter) {
        owner = presenter;
    }

    @Override
    public final  void call(Object obj) {
    }
}
