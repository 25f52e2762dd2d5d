/*
 * Holds the orders and restaurants service handles and a set of RxJava PublishSubjects typed for
 * Retrofit responses, but starts no request itself. The constructor builds every subject, and the
 * two renew methods let a caller swap the order and collection subjects for new ones. Callers
 * reach collectionService and the public subjects directly.
 */
package com.alvero.auth;

import android.content.Context;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;

import retrofit2.Response;

public final class CollectionLoader{
    private OrdersService ordersApi;
    public RestaurantsService collectionService;

    private rx.subjects.PublishSubject<Response<Void>> voidResponses;
    private rx.subjects.PublishSubject<Response<Order>> pendingOrderResponses;
    public rx.subjects.PublishSubject<Response<Order>> orderResponses;
    private rx.subjects.PublishSubject<Response<Order>> extraOrderResponses;
    public rx.subjects.PublishSubject<Response<Collection>> collectionResponses;

    /**
     * Replaces orderResponses with a new subject and returns it. A PublishSubject that has
     * received onCompleted or onError passes on nothing more, so a used one cannot carry another
     * result. A caller still holding the old reference will not see items sent to the new one.
     */
    public final rx.subjects.PublishSubject<Response<Order>> renewOrderResponses(){
        orderResponses = rx.subjects.PublishSubject.create();
        return orderResponses;
    }

    /**
     * Same swap for collectionResponses, for use once the previous subject has terminated.
     */
    public final rx.subjects.PublishSubject<Response<Collection>> renewCollectionResponses(){
        collectionResponses = rx.subjects.PublishSubject.create();
        return collectionResponses;
    }

    public CollectionLoader(Context context){
        ordersApi = OrdersService.getInstance(context);
        collectionService = RestaurantsService.getInstance();

        voidResponses = rx.subjects.PublishSubject.create();
        pendingOrderResponses = rx.subjects.PublishSubject.create();
        orderResponses = rx.subjects.PublishSubject.create();
        extraOrderResponses = rx.subjects.PublishSubject.create();
        collectionResponses = rx.subjects.PublishSubject.create();
    }
}
