/*
 * A Func1 that ignores its input and asks the owning OrdersService's orderItemsApi to delete
 * several items of one member's order. The bearer header is built on each call, so it uses the
 * credential loaded at that moment.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.model.ordermodels.MultiItemDeleteBody;

import rx.functions.Func1;

public final class MultiItemDeleteAction implements Func1 {
    final String memberId;
    final MultiItemDeleteBody body;
    final String orderId;
    final OrdersService owner;

    public MultiItemDeleteAction(OrdersService owner, String orderId, String memberId, MultiItemDeleteBody body) {
        this.owner = owner;
        this.orderId = orderId;
        this.memberId = memberId;
        this.body = body;
    }

    @Override
    public final Object call(Object o) {
        return owner.orderItemsApi.deleteMultipleItems(owner.bearerToken(), orderId, memberId, body);
    }
}
