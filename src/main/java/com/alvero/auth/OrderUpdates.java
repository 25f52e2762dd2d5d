/*
 * Groups order changes made through the shared orders service: a deleteOrderItem call whose
 * body-less reply goes to voidResponses, a cancellation, a fetchOrder call keyed by id and action,
 * and an order submission. Each request subscribes its own PublishSubject on a new thread and
 * delivers on the Android main thread. The get methods do not simply return the field; each one
 * replaces it with a new subject. A request is bound to whichever subject the field holds when the
 * request starts. So call the get method, subscribe, then start the request; a subject obtained
 * afterwards misses that reply.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderUpdates{
    public OrdersService ordersApi;

    public rx.subjects.PublishSubject<Response<Void>> voidResponses;
    private rx.subjects.PublishSubject<Response<Order>> pendingResponses;
    public rx.subjects.PublishSubject<Response<Order>> cancelResponses;
    public rx.subjects.PublishSubject<Response<Order>> statusResponses;
    public rx.subjects.PublishSubject<Response<Order>> extraResponses;
    public rx.subjects.PublishSubject<Response<Order>> submissionResponses;

    /**
     * Typed Response<Void> because the delete reply has no parsed body; only its status and
     * headers carry information.
     */
    public final rx.subjects.PublishSubject<Response<Void>> getVoidResponses(){
        voidResponses = rx.subjects.PublishSubject.create();
        return voidResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewCancelResponses(){
        cancelResponses = rx.subjects.PublishSubject.create();
        return cancelResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> getStatusResponses(){
        statusResponses = rx.subjects.PublishSubject.create();
        return statusResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> getExtraResponses(){
        extraResponses = rx.subjects.PublishSubject.create();
        return extraResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> getSubmissionResponses(){
        submissionResponses = rx.subjects.PublishSubject.create();
        return submissionResponses;
    }

    /**
     * Despite its name, this calls deleteOrderItem with id, uuid and deviceId in that order.
     */
    public final void updateOrder(String id, String uuid, String deviceId){
        ordersApi.deleteOrderItem(id, uuid, deviceId)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(voidResponses);
    }

    /**
     * An HTTP error status still arrives as onNext, with a Response whose body is null. Only a
     * failed transport reaches the subject as onError.
     */
    public final void cancelOrderUpdate(String id, NewCancellation cancellation){
        ordersApi.cancelOrder(id, cancellation)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(cancelResponses);
    }

    /**
     * id goes first and action second to fetchOrder, and the reply lands in statusResponses.
     */
    public final void changeOrderStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(statusResponses);
    }

    public final void submitOrderUpdate(String id, NewSubmission newSubmission){
        ordersApi.submitOrder(id, newSubmission)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(submissionResponses);
    }

    /**
     * Every subject is built here, so a first request can be observed without calling a get
     * method.
     */
    public OrderUpdates(Context context){
        ordersApi = OrdersService.getInstance(context);

        voidResponses = rx.subjects.PublishSubject.create();
        pendingResponses = rx.subjects.PublishSubject.create();
        cancelResponses = rx.subjects.PublishSubject.create();
        statusResponses = rx.subjects.PublishSubject.create();
        extraResponses = rx.subjects.PublishSubject.create();
        submissionResponses = rx.subjects.PublishSubject.create();
    }

}
