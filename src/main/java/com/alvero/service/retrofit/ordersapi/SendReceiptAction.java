/*
 * A Func1 that ignores its argument and sends the stored receipt submission for one member of an
 * order through the owner's orderItemsApi. The bearer header is built when call runs, so it
 * reflects any credential refresh finished before then.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.model.ordermodels.SendReceiptSubmission;

import rx.functions.Func1;

public final class SendReceiptAction implements Func1 {
    final SendReceiptSubmission submission;
    final String memberId;
    final String orderId;
    final OrdersService owner;

    public SendReceiptAction(OrdersService owner, String orderId, String memberId, SendReceiptSubmission submission) {
        this.owner = owner;
        this.orderId = orderId;
        this.memberId = memberId;
        this.submission = submission;
    }

    @Override
    public final Object call(Object response) {
        return owner.orderItemsApi.sendReceipt(owner.bearerToken(), orderId, memberId, submission);
    }
}
