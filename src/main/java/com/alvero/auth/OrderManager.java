/*
 * Keeps one process-wide instance that sends order items through the orders service and publishes
 * the Retrofit response on submitResponses. Work runs on a new thread and results arrive on the
 * Android main thread. Every caller of getInstance shares the same subjects, so a renew by one
 * caller replaces the public field for all of them.
 */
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

    public rx.subjects.PublishSubject<Response<Order>> submitResponses;
    public rx.subjects.PublishSubject<Response<Order>> updateResponses;

    /**
     * Lookup and creation both run under the class lock, so two threads cannot build two
     * instances. Only the Context from the first call reaches OrdersService; contexts passed later
     * are ignored.
     */
    public static OrderManager getInstance(Context context){
        synchronized (OrderManager.class){
            if(instance == null)
                instance = new OrderManager(context);

            return instance;
        }
    }

    public final rx.subjects.PublishSubject<Response<Order>> renewOrderResponses(){
        submitResponses = rx.subjects.PublishSubject.create();
        return submitResponses;
    }

    public final rx.subjects.PublishSubject<Response<Order>> observeUpdateResponses(){
        updateResponses = rx.subjects.PublishSubject.create();
        return updateResponses;
    }

    public final void submitOrder(String id, String uuid, List<NewOrderItem> orderItems){
        ordersApi.addOrderItems(id, uuid, orderItems)
        .subscribeOn(Schedulers.newThread())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(submitResponses);
    }

    private OrderManager(Context context){
        ordersApi = OrdersService.getInstance(context);
        submitResponses = rx.subjects.PublishSubject.create();
        updateResponses = rx.subjects.PublishSubject.create();
    }
}
