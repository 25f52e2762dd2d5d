/*
 * Retrofit interface for the delivery endpoints, resolved against the base URL of the
 * RetrofitClient that creates it. Each call takes the Authorization header value and emits a
 * Result, which carries either the HTTP response or the transport error as an item instead of
 * failing the stream.
 */
package com.alvero.service.retrofit.deliveriesapi;

import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.deliverymodels.DeliveryAvailability;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface DeliveriesApi {
    @GET("deliveries/restaurants/{restaurantId}/areas")
    Observable<Result<List<DeliveryArea>>> getRestaurantDeliveryAreas(
        @Header("Authorization") String bearerToken,
        @Path("restaurantId") String restaurantId
    );

    @GET("deliveries/availabilities")
    Observable<Result<DeliveryAvailability>> getDeliveryAvailability(
        @Header("Authorization") String bearerToken,
        @Query("lat") float latitud,
        @Query("lon") float longitud,
        @Query("timestamp") String timestamp,
        @Query("restaurant_id") int restaurant_id,
        @Query("is_location_only") boolean is_location_only
    );
}
