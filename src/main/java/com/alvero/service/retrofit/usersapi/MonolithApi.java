/*
 * Retrofit interface for the endpoints MonolithService reaches: an app version lookup, a paged
 * restaurant and menu item search, and a delivery availability check. Each call returns an
 * Observable of Result, so transport failures reach subscribers as Result values with error() set
 * rather than as stream errors, and the caller decides how to map them.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.usermodels.DeliveryAvailability;
import com.alvero.model.usermodels.SearchResult;
import com.alvero.model.usermodels.Version;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface MonolithApi {

    /**
     * The app id is fixed in the relative URL, so only the Authorization header varies between
     * calls.
     */
    @GET("versions?app_id=waitr_android")
    Observable<Result<Version>> getVersion(
            @Header("Authorization") String accessToken
    );

    /**
     * Retrofit adds one keywords[] query parameter per array element; start and quantity select
     * the page of results.
     */
    @GET("restaurant-and-menu-item-searches?")
    Observable<Result<List<SearchResult>>> getSearchResults(
            @Header("Authorization") String accessToken,
            @Query("start") int start,
            @Query("quantity") int quantity,
            @Query("radius") double radius,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("order_by") String order,
            @Query("keywords[]") String[] keywordArray
    );

    /**
     * Coordinates are floats here but doubles in the search call, and timestamp is sent as the
     * given string.
     */
    @GET("delivery-availabilities?")
    Observable<Result<DeliveryAvailability>> getDeliveryAvailability(
            @Header("Authorization") String accessToken,
            @Query("latitude") float latitude,
            @Query("longitude") float longitude,
            @Query("timestamp") String timestamp,
            @Query("restaurant_id") int restaurant_id
    );
}
