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

    public rx.subjects.a_2<Response<Order>> memberOrderResponses;
    public rx.subjects.a_2<Response<Order>> cancellationResponses;
    public rx.subjects.a_2<Response<Order>> stringOrderResponses;

    public final rx.subjects.a_2<Response<Order>> renewMemberOrderResponses(){
        memberOrderResponses = rx.subjects.a_2.d();
        return memberOrderResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewCancellationResponses(){
        cancellationResponses = rx.subjects.a_2.d();
        return cancellationResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewStringOrderResponses(){
        stringOrderResponses = rx.subjects.a_2.d();
        return stringOrderResponses;
    }

    public final void placeMemberOrder(String id, NewMemberOrder newMemberOrder){
        ordersApi.addMemberToOrder(id, newMemberOrder)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(memberOrderResponses);
    }

    public final void cancelOrder(String id, NewCancellation cancellation){
        ordersApi.cancelOrder(id, cancellation)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(cancellationResponses);
    }

    public final void performOrderAction(String action, String id){
        ordersApi.fetchOrder(action, id)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(stringOrderResponses);
    }

    public OrderActions(Context context){
        ordersApi = OrdersService.getInstance(context);
        memberOrderResponses = rx.subjects.a_2.d();
        cancellationResponses = rx.subjects.a_2.d();
        stringOrderResponses = rx.subjects.a_2.d();
    }
}
