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

    public rx.subjects.a_2<Response<Void>> voidResponses;
    private rx.subjects.a_2<Response<Order>> pendingResponses;
    public rx.subjects.a_2<Response<Order>> cancelResponses;
    public rx.subjects.a_2<Response<Order>> statusResponses;
    public rx.subjects.a_2<Response<Order>> extraResponses;
    public rx.subjects.a_2<Response<Order>> submissionResponses;

    public final rx.subjects.a_2<Response<Void>> renewVoidResponses(){
        voidResponses = rx.subjects.a_2.d();
        return voidResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewCancelResponses(){
        cancelResponses = rx.subjects.a_2.d();
        return cancelResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewStatusResponses(){
        statusResponses = rx.subjects.a_2.d();
        return statusResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewExtraResponses(){
        extraResponses = rx.subjects.a_2.d();
        return extraResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewSubmissionResponses(){
        submissionResponses = rx.subjects.a_2.d();
        return submissionResponses;
    }

    public final void updateOrder(String id, String uuid, String deviceId){
        ordersApi.deleteOrderItem(id, uuid, deviceId)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(voidResponses);
    }

    public final void cancelOrderUpdate(String id, NewCancellation cancellation){
        ordersApi.cancelOrder(id, cancellation)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(cancelResponses);
    }

    public final void changeOrderStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(statusResponses);
    }

    public final void submitOrderUpdate(String id, NewSubmission newSubmission){
        ordersApi.submitOrder(id, newSubmission)
        .b(Schedulers.newThread())
        .a(rx.a.b.a_2.a())
        .a(submissionResponses);
    }

    public OrderUpdates(Context context){
        ordersApi = OrdersService.getInstance(context);

        voidResponses = rx.subjects.a_2.d();
        pendingResponses = rx.subjects.a_2.d();
        cancelResponses = rx.subjects.a_2.d();
        statusResponses = rx.subjects.a_2.d();
        extraResponses = rx.subjects.a_2.d();
        submissionResponses = rx.subjects.a_2.d();
    }

}
