package com.alvero.service.retrofit.ordersapi;

import rx.b.e;

/**
 * Ignores its input and fetches a Firebase token using the owner's current bearer token.
 */
public final class OrdersApiTokenCall implements e {
    final OrdersService owner;

    public OrdersApiTokenCall(OrdersService owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(Object response) {
        return owner.orderExtrasApi.fetchFirebaseToken(owner.bearerToken());
    }
}
