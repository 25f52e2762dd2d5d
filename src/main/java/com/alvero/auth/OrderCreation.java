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
    public rx.subjects.a_2<Response<Order>> createOrderResponses;
    public rx.subjects.a_2<Response<Order>> groupOrderResponses;
    public rx.subjects.a_2<Response<Order>> cancellationResponses;
    public rx.subjects.a_2<Response<Order>> statusResponses;

    public final rx.subjects.a_2<Response<Order>> renewCreateOrderResponses(){
        createOrderResponses = rx.subjects.a_2.d();
        return createOrderResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewCancellationResponses(){
        cancellationResponses = rx.subjects.a_2.d();
        return cancellationResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewStatusResponses(){
        statusResponses = rx.subjects.a_2.d();
        return statusResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewGroupOrderResponses(){
        groupOrderResponses = rx.subjects.a_2.d();
        return groupOrderResponses;
    }

    public final void createOrder(NewOrder newOrder){
        ordersApi.createOrder(newOrder)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(createOrderResponses);
    }

    public final void createGroupOrder(String id, NewGroup newGroup){
        ordersApi.createGroup(id, newGroup)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(groupOrderResponses);
    }

    public final void cancelOrder(String id, NewCancellation newCancellation){
        ordersApi.cancelOrder(id, newCancellation)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(cancellationResponses);
    }

    public final void updateStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(statusResponses);
    }

    public OrderCreation(Context context){
        ordersApi = OrdersService.getInstance(context);

        createOrderResponses = rx.subjects.a_2.d();
        groupOrderResponses = rx.subjects.a_2.d();
        cancellationResponses = rx.subjects.a_2.d();
        statusResponses = rx.subjects.a_2.d();
    }
}
