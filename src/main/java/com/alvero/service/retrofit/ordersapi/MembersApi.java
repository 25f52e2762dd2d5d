/*
 * Declares the Retrofit endpoints that act on one member inside an order, all rooted at
 * orders/{orderId}/members/{memberId}, with the Authorization header passed as a plain string.
 * Every method returns an Observable of Result, so call failures and non-2xx replies arrive as
 * values that MembersApiService.handleResult inspects rather than as stream errors. Path segments
 * are filled from the String arguments and URL-encoded by Retrofit. deleteItemFromMember and
 * sendReceipt type their body as Void, so only the status code matters; the other five return the
 * updated Order.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.model.ordermodels.MultiItemDeleteBody;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.PaymentTokenBody;
import com.alvero.model.ordermodels.SendReceiptSubmission;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface MembersApi {
    // Submit an order by a member
    @POST("orders/{orderId}/members/{memberId}/submissions")
    Observable<Result<Order>>
    submitMemberOrder(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Body NewMemberSubmission submission
    );

    // Add items to member order
    @POST("orders/{orderId}/members/{memberId}/items")
    Observable<Result<Order>>
    addItemsToMemberOrder(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Body List<NewOrderItem> items);

    // Update member payment token
    @PUT("orders/{orderId}/members/{memberId}/payment-tokens")
    Observable<Result<Order>>
    updateMemberPaymentToken(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Body PaymentTokenBody payload
    );

    // Update member order item
    @PUT("orders/{orderId}/members/{memberId}/items/{memberItemId}")
    Observable<Result<Order>>
    updateOrderMemberItem(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Path(value = "memberItemId") String memberItemId,
            @Body NewOrderItem payload
    );

    // Delete item from member's orders
    @DELETE("orders/{orderId}/members/{memberId}/items/{memberItemId}")
    Observable<Result<Void>>
    deleteItemFromMember(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Path(value = "memberItemId") String memberItemId);

    // Delete multiple items from member's order
    @HTTP(method = "DELETE", path = "orders/{orderId}/members/{memberId}/items", hasBody = true)
    Observable<Result<Order>>
    deleteMultipleItemsFromMember(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Body MultiItemDeleteBody payload
    );

    // Send receipt
    @POST("orders/{orderId}/members/{memberId}/receipts")
    Observable<Result<Void>>
    sendReceipt(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Path(value = "memberId") String memberId,
            @Body SendReceiptSubmission submission);
}
