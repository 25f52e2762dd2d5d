package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.Invitation;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

public final class InvitationRequests{
    public OrdersService ordersApi;

    public rx.subjects.a_2<Response<Invitation>> invitationResponses;

    public final rx.subjects.a_2<Response<Invitation>> renewInvitationResponses(){
        invitationResponses = rx.subjects.a_2.d();
        return invitationResponses;
    }

    public InvitationRequests(Context context){
        ordersApi = OrdersService.getInstance(context);
        invitationResponses = rx.subjects.a_2.d();
    }
}
