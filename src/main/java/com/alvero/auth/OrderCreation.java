/*
 * Starts four kinds of order request: creating an order, creating a group under an order id,
 * cancelling an order, and a fetchOrder call keyed by id and action. Each Retrofit response goes
 * to its own public PublishSubject. Every request runs on a fresh thread and emits on the Android
 * main thread. A subject passed to subscribe also receives onCompleted or onError and then stays
 * terminated. Before repeating a kind of request, call its renew method and subscribe to the
 * subject it returns.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderCreation{
    private OrdersService ordersApi;
    public rx.subjects.PublishSubject<Response<Order>> createOrderResponses;
    public rx.subjects.PublishSubject<Response<Order>> groupOrderResponses;
    public rx.subjects.PublishSubject<Response<Order>> cancellationResponses;
    public rx.subjects.PublishSubject<Response<Order>> statusResponses;

    public final rx.subjects.PublishSubject<Response<Order>> renewCreateOrderResponses(){
        createOrderResponses = rx.subjects.PublishSubject.create();
        return createOrderResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewCancellationResponses(){
        cancellationResponses = rx.subjects.PublishSubject.create();
        return cancellationResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewStatusResponses(){
        statusResponses = rx.subjects.PublishSubject.create();
        return statusResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewGroupOrderResponses(){
        groupOrderResponses = rx.subjects.PublishSubject.create();
        return groupOrderResponses;
    }

    /**
     * Two createOrder calls with no renew between them deliver only the first result, because the
     * second finds createOrderResponses already completed.
     */
    public final void createOrder(NewOrder newOrder){
        ordersApi.createOrder(newOrder)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(createOrderResponses);
    }

    public final void createGroupOrder(String id, NewGroup newGroup){
        ordersApi.createGroup(id, newGroup)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(groupOrderResponses);
    }

    public final void cancelOrder(String id, NewCancellation newCancellation){
        ordersApi.cancelOrder(id, newCancellation)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(cancellationResponses);
    }

    /**
     * Here fetchOrder receives the id first and the action second, and the reply lands in
     * statusResponses.
     */
    public final void updateStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(statusResponses);
    }

    /**
     * All four subjects exist from construction, so the first request of each kind needs no renew.
     */
    public OrderCreation(Context context){
        ordersApi = OrdersService.getInstance(context);

        createOrderResponses = rx.subjects.PublishSubject.create();
        groupOrderResponses = rx.subjects.PublishSubject.create();
        cancellationResponses = rx.subjects.PublishSubject.create();
        statusResponses = rx.subjects.PublishSubject.create();
    }
}
