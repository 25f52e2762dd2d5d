/*
 * Retrofit interface for the collection endpoints; each method sends the given Authorization value
 * as a header and fills the path segments from its arguments. It returns Observable of Result, so
 * a transport failure arrives as a Result with error() set instead of as onError, and
 * CollectionsClient.handleResult relies on that.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.RestaurantDigest;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface CollectionsApi {
    @GET("collections/{collectionId}")
    Observable<Result<Collection>> getCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId);

    /**
     * The RestaurantDigest body is serialised by the converter of the Retrofit instance that
     * created this interface.
     */
    @POST("collections/{collectionId}/restaurants")
    Observable<Result<Collection>> addRestaurantToCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId, @Body RestaurantDigest restaurant);

    @DELETE("collections/{collectionId}/restaurants/{restaurantId}")
    Observable<Result<Collection>> removeRestaurantFromCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId, @Path("restaurantId") String restaurantId);

    /**
     * Takes only the collection id; no photo id is sent.
     */
    @DELETE("collections/{collectionId}/cover-photos")
    Observable<Result<Collection>> removeCoverPhotoFromCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId);

    @POST("collections")
    Observable<Result<CollectionInfo>> createCollection(@Header("Authorization") String Authorization, @Body CollectionInfo collection);

    /**
     * Delete and update reply with CollectionInfo rather than a full Collection.
     */
    @DELETE("collections/{collectionId}")
    Observable<Result<CollectionInfo>> deleteCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId);

    @PUT("collections/{collectionId}")
    Observable<Result<CollectionInfo>> updateCollection(@Header("Authorization") String Authorization, @Path("collectionId") String collectionId, @Body CollectionInfo collection);
}
