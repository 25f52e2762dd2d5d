/*
 * Issues three orders-service requests: submitting an order, adding a member's submission, and a
 * fetchOrder call keyed by id and action. Each request feeds its own public PublishSubject.
 * Network work runs on a new thread per call, and results arrive on the Android main thread. The
 * onCompleted that follows each response terminates its subject. Callers therefore renew and
 * resubscribe before repeating a request of the same kind.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderSubmissions{
    private OrdersService ordersApi;

    public rx.subjects.PublishSubject<Response<Order>> submissionResponses;
    public rx.subjects.PublishSubject<Response<Order>> memberSubmissionResponses;
    public rx.subjects.PublishSubject<Response<Order>> statusResponses;

    public final rx.subjects.PublishSubject<Response<Order>> renewSubmissionResponses(){
        submissionResponses = rx.subjects.PublishSubject.create();
        return submissionResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewMemberSubmissionResponses(){
        memberSubmissionResponses = rx.subjects.PublishSubject.create();
        return memberSubmissionResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewStatusResponses(){
        statusResponses = rx.subjects.PublishSubject.create();
        return statusResponses;
    }

    public final void submit(String id, NewSubmission newSubmission){
        ordersApi.submitOrder(id, newSubmission)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(submissionResponses);
    }

    /**
     * id and memberId are forwarded in that order. The response, or a transport failure as
     * onError, goes to memberSubmissionResponses.
     */
    public final void submitMember(String id, String memberId, NewMemberSubmission newMemberSubmission){
        ordersApi.addMemberSubmission(id, memberId, newMemberSubmission)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(memberSubmissionResponses);
    }

    public final void updateStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(statusResponses);
    }

    /**
     * The subjects exist from the start, so the first request of each kind can be observed without
     * renewing.
     */
    public OrderSubmissions(Context context){
        ordersApi = OrdersService.getInstance(context);
        submissionResponses = rx.subjects.PublishSubject.create();
        memberSubmissionResponses = rx.subjects.PublishSubject.create();
        statusResponses = rx.subjects.PublishSubject.create();
    }
}
