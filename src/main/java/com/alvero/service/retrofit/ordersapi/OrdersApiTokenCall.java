/*
 * A Func1 that ignores its argument and requests a Firebase token from the owner's orderExtrasApi,
 * with a bearer header built when call runs.
 */
package com.alvero.service.retrofit.ordersapi;

import rx.functions.Func1;

public final class OrdersApiTokenCall implements Func1 {
    final OrdersService owner;

    public OrdersApiTokenCall(OrdersService owner) {
        this.owner = owner;
    }

    @Override
    public final Object call(Object response) {
        return owner.orderExtrasApi.fetchFirebaseToken(owner.bearerToken());
    }
}
