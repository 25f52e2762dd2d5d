/*
 * Declares the Retrofit endpoints for whole orders: creating, cancelling and submitting them,
 * looking them up by group code, and reading a user's orders and invitations. It also covers
 * adding and removing members, creating groups and one restaurant settings read. Each takes the
 * Authorization header as a plain string and returns an Observable of Result, so call failures and
 * non-2xx statuses arrive as values rather than stream errors. Member join, leave and lookup are
 * keyed by groupCode. Group creation, cancellation and submission are keyed by orderId.
 */
package com.alvero.service.retrofit.ordersapi;

import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface OrdersApi {
    // Create a new order
    @POST("orders")
    Observable<Result<Order>> createOrder(@Header("Authorization") String token, @Body NewOrder order);

    // Returns the order associated with the group code
    @GET("orders/groups/{groupCode}")
    Observable<Result<Order>> getOrderWithGroupCode(@Header("Authorization") String token, @Path("groupCode") String groupCode);

    // Add member to an order
    @POST("orders/groups/{groupCode}/members")
    Observable<Result<Order>> addMemberToOrder(@Header("Authorization") String token, @Path("groupCode") String groupCode, @Body NewMemberOrder memberOrder);

    // Delete member from an order
    @DELETE("orders/groups/{groupCode}/members/{memberId}")
    Observable<Result<Order>> deleteMemberFromOrder(
            @Header("Authorization") String token,
            @Path("groupCode") String groupCode,
            @Path(value = "memberId") String memberId);

    // Create group
    @POST("orders/{orderId}/groups")
    Observable<Result<Order>> createGroup(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Body NewGroup order);

    // Returns restaurant pause availability
    @GET("restaurants/{restaurantId}/settings/pauses/availabilities")
    Observable<Result<Void>> getRestaurantPauseAvailability(@Header("Authorization") String token, @Path("restaurantId") String restaurantId);

    // Cancel an order
    @POST("orders/{orderId}/cancellations")
    Observable<Result<Order>>
    cancelOrder(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Body NewCancellation cancellation
    );

    // Submit an order
    @POST("orders/{orderId}/submissions")
    Observable<Result<Order>>
    submitOrder(
            @Header("Authorization") String token,
            @Path("orderId") String orderId,
            @Body NewSubmission submission
    );

    // Returns user orders
    @GET("users/{userId}/orders")
    Observable<Result<List<Order>>> getUserOrders(
            @Header("Authorization") String token,
            @Path("userId") String userId,
            @Query("quantity") Integer quantity,
            @Query("offset") Integer offset
    );

    // Returns the invitation associated with the given group code
    @GET("orders/groups/{groupCode}/invitations")
    Observable<Result<Invitation>> getInvitationWithGroupCode(@Header("Authorization") String token, @Path("groupCode") String groupCode);
}
