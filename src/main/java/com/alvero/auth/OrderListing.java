/*
 * Fetches one user's orders as a list through the orders service on a new thread. The Retrofit
 * response is published on the Android main thread via orderListResponses.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import java.util.List;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderListing{
    private OrdersService ordersApi;

    public rx.subjects.PublishSubject<Response<List<Order>>> orderListResponses;

    public final rx.subjects.PublishSubject<Response<List<Order>>> renewOrderListResponses(){
        orderListResponses = rx.subjects.PublishSubject.create();
        return orderListResponses;
    }

    /**
     * page and page2 are handed to getUserOrders unchanged, null included. Renew the subject
     * before a second load, since the first load completes it.
     */
    public final void loadOrders(String uuid, Integer page, Integer page2){
        ordersApi.getUserOrders(uuid, page, page2)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(orderListResponses);
    }

    public OrderListing(Context context){
        ordersApi = OrdersService.getInstance(context);
        orderListResponses = rx.subjects.PublishSubject.create();
    }
}
