/*
 * Holds the orders service handle and PublishSubjects for order responses, but starts no request
 * itself; callers use the public orderApi and orderResponses directly.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

public final class OrderQueries{
    public OrdersService orderApi;

    public rx.subjects.PublishSubject<Response<Order>> orderResponses;
    private rx.subjects.PublishSubject<Response<Order>> secondOrderResponses;
    private rx.subjects.PublishSubject<Response<Order>> thirdOrderResponses;

    /**
     * Sends nothing, whatever its name suggests. It only replaces orderResponses with a new
     * subject and returns it, for use after the previous subject has completed.
     */
    public final rx.subjects.PublishSubject<Response<Order>> retryOrderRequests(){
        orderResponses = rx.subjects.PublishSubject.create();
        return orderResponses;
    }

    public OrderQueries(Context context){
        orderApi = OrdersService.getInstance(context);

        orderResponses = rx.subjects.PublishSubject.create();
        secondOrderResponses = rx.subjects.PublishSubject.create();
        thirdOrderResponses = rx.subjects.PublishSubject.create();
    }
}
