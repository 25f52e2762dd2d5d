package com.alvero.service.retrofit.ordersapi;

import rx.b.b_2;

/**
 * The body of call is empty, so applying this action leaves each emitted response unchanged.
 */
final class CreateGroupAction implements b_2 {
    private final OrdersClient owner;

    CreateGroupAction(OrdersClient presenter) {
        owner = presenter;
    }

    @Override
    public final  void call(Object obj) {
    }
}
