/*
 * Pairs the orders service handle with one PublishSubject for invitation responses and starts no
 * request itself; callers use the public invitationApi and subject.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.Invitation;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

public final class InvitationRequests{
    public OrdersService invitationApi;

    public rx.subjects.PublishSubject<Response<Invitation>> invitationResponses;

    /**
     * Swaps in a new subject, because a completed or errored PublishSubject ignores any further
     * events.
     */
    public final rx.subjects.PublishSubject<Response<Invitation>> renewInvitationResponses(){
        invitationResponses = rx.subjects.PublishSubject.create();
        return invitationResponses;
    }

    public InvitationRequests(Context context){
        invitationApi = OrdersService.getInstance(context);
        invitationResponses = rx.subjects.PublishSubject.create();
    }
}
