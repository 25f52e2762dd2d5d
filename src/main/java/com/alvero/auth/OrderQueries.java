package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

public final class OrderQueries{
    public OrdersService ordersApi;

    public rx.subjects.a_2<Response<Order>> orderResponses;
    private rx.subjects.a_2<Response<Order>> secondOrderResponses;
    private rx.subjects.a_2<Response<Order>> thirdOrderResponses;

    public final rx.subjects.a_2<Response<Order>> renewOrderResponses(){
        orderResponses = rx.subjects.a_2.d();
        return orderResponses;
    }

    public OrderQueries(Context context){
        ordersApi = OrdersService.getInstance(context);

        orderResponses = rx.subjects.a_2.d();
        secondOrderResponses = rx.subjects.a_2.d();
        thirdOrderResponses = rx.subjects.a_2.d();
    }
}
