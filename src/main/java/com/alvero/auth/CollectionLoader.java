package com.alvero.auth;

import android.content.Context;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;

import retrofit2.Response;

public final class CollectionLoader{
    private OrdersService ordersApi;
    public RestaurantsService restaurantsApi;

    private rx.subjects.a_2<Response<Void>> voidResponses;
    private rx.subjects.a_2<Response<Order>> pendingOrderResponses;
    public rx.subjects.a_2<Response<Order>> orderResponses;
    private rx.subjects.a_2<Response<Order>> extraOrderResponses;
    public rx.subjects.a_2<Response<Collection>> collectionResponses;

    public final rx.subjects.a_2<Response<Order>> renewOrderResponses(){
        orderResponses = rx.subjects.a_2.d();
        return orderResponses;
    }

    public final rx.subjects.a_2<Response<Collection>> renewCollectionResponses(){
        collectionResponses = rx.subjects.a_2.d();
        return collectionResponses;
    }

    public CollectionLoader(Context context){
        ordersApi = OrdersService.getInstance(context);
        restaurantsApi = RestaurantsService.getInstance();

        voidResponses = rx.subjects.a_2.d();
        pendingOrderResponses = rx.subjects.a_2.d();
        orderResponses = rx.subjects.a_2.d();
        extraOrderResponses = rx.subjects.a_2.d();
        collectionResponses = rx.subjects.a_2.d();
    }
}
