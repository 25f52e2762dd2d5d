/*
 * Wraps three orders-service calls: adding a member to an order, cancelling an order, and a
 * fetchOrder call. Each call pipes its Retrofit response into its own public PublishSubject. Every
 * call runs on a new thread, and its result is observed on the Android main thread. Subscribing a
 * subject to a call also forwards onCompleted, so each subject carries a single result. Before the
 * next request of the same kind, call the matching renew method and subscribe to the subject it
 * returns.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderActions{
    private OrdersService ordersApi;

    public rx.subjects.PublishSubject<Response<Order>> memberOrderResponses;
    public rx.subjects.PublishSubject<Response<Order>> cancellationResponses;
    public rx.subjects.PublishSubject<Response<Order>> stringOrderResponses;

    public final rx.subjects.PublishSubject<Response<Order>> renewMemberOrderResponses(){
        memberOrderResponses = rx.subjects.PublishSubject.create();
        return memberOrderResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewCancellationResponses(){
        cancellationResponses = rx.subjects.PublishSubject.create();
        return cancellationResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewStringOrderResponses(){
        stringOrderResponses = rx.subjects.PublishSubject.create();
        return stringOrderResponses;
    }

    public final void placeMemberOrder(String id, NewMemberOrder newMemberOrder){
        ordersApi.addMemberToOrder(id, newMemberOrder)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(memberOrderResponses);
    }

    public final void cancelOrder(String id, NewCancellation cancellation){
        ordersApi.cancelOrder(id, cancellation)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(cancellationResponses);
    }

    /**
     * Passes action first and id second to fetchOrder, and the reply goes to stringOrderResponses.
     */
    public final void removeMember(String action, String id){
        ordersApi.fetchOrder(action, id)
        .subscribeOn(Schedulers.newThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(stringOrderResponses);
    }

    /**
     * Each subject is created here, so a caller can subscribe before the first request without
     * calling a renew method.
     */
    public OrderActions(Context context){
        ordersApi = OrdersService.getInstance(context);
        memberOrderResponses = rx.subjects.PublishSubject.create();
        cancellationResponses = rx.subjects.PublishSubject.create();
        stringOrderResponses = rx.subjects.PublishSubject.create();
    }
}
