package com.alvero.auth;

import android.content.Context;

import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public final class OrderSubmissions{
    private OrdersService ordersApi;

    public rx.subjects.a_2<Response<Order>> submissionResponses;
    public rx.subjects.a_2<Response<Order>> memberSubmissionResponses;
    public rx.subjects.a_2<Response<Order>> statusResponses;

    public final rx.subjects.a_2<Response<Order>> renewSubmissionResponses(){
        submissionResponses = rx.subjects.a_2.d();
        return submissionResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewMemberSubmissionResponses(){
        memberSubmissionResponses = rx.subjects.a_2.d();
        return memberSubmissionResponses;
    }

    public final rx.subjects.a_2<Response<Order>> renewStatusResponses(){
        statusResponses = rx.subjects.a_2.d();
        return statusResponses;
    }

    public final void submit(String id, NewSubmission newSubmission){
        ordersApi.submitOrder(id, newSubmission)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(submissionResponses);
    }

    public final void submitMember(String id, String memberId, NewMemberSubmission newMemberSubmission){
        ordersApi.addMemberSubmission(id, memberId, newMemberSubmission)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(memberSubmissionResponses);
    }

    public final void updateStatus(String id, String action){
        ordersApi.fetchOrder(id, action)
        .b(Schedulers.newThread()).a(rx.a.b.a_2.a()).a(statusResponses);
    }

    public OrderSubmissions(Context context){
        ordersApi = OrdersService.getInstance(context);
        submissionResponses = rx.subjects.a_2.d();
        memberSubmissionResponses = rx.subjects.a_2.d();
        statusResponses = rx.subjects.a_2.d();
    }
}
