package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import java.util.List;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class OrderManager{
    private static OrderManager instance;

    public OrdersService ordersApi;

    public rx.subjects.a_2<Response<Order>> submitResponses;
    public rx.subjects.a_2<Response<Order>> secondaryOrderResponses;

    public static OrderManager getInstance(Context context){
        synchronized (OrderManager.class){
            if(instance == null)
                instance = new OrderManager(context);

            return instance;
        }
    }

    public final rx.subjects.a_2<Response<Order>> renewOrderResponses(){
        submitResponses = rx.subjects.a_2.d();
        return submitResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewSecondaryOrderResponses(){
        secondaryOrderResponses = rx.subjects.a_2.d();
        return secondaryOrderResponses;
    }

    public final void submitOrder(String id, String uuid, List<NewOrderItem> orderItems){
        ordersApi.addItemsToOrder(id, uuid, orderItems)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(submitResponses);
    }

    private OrderManager(Context context){
        ordersApi = OrdersService.getInstance(context);
        submitResponses = rx.subjects.a_2.d();
        secondaryOrderResponses = rx.subjects.a_2.d();
    }
}
