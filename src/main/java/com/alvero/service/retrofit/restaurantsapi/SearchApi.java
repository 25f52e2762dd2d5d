/*
 * Retrofit interface for the search endpoints, returning Observable of Result so transport
 * failures arrive as data for SearchClient.handleResult.
 */
package com.alvero.service.retrofit.restaurantsapi;

import com.alvero.model.UserSearch;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.model.searchModels.SearchSuggestion;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SearchApi {

    @GET("users/{userId}/searches/histories")
    Observable<Result<List<UserSearch>>> getSearchHistory(@Header("Authorization") String Authorization, @Path("userId") String userId);

    /**
     * lat, lon, radius and keyword become URL query parameters; Retrofit leaves a null keyword out
     * of the URL.
     */
    @GET("restaurants/resources/suggestions")
    Observable<Result<List<SearchSuggestion>>> getSuggestions(@Header("Authorization") String Authorization, @Query("lat") float lat, @Query("lon") float lon, @Query("radius") int radius, @Query("keyword") String keyword);

    /**
     * quantity and offset are boxed Integers, so passing null omits that parameter from the query
     * string.
     */
    @GET("restaurants/resources/searches")
    Observable<Result<SearchResult>> getSearchResults(@Header("Authorization") String Authorization, @Query("lat") float lat, @Query("lon") float lon, @Query("radius") int radius, @Query("keyword") String keyword, @Query("quantity") Integer quantity, @Query("offset") Integer offset);
}
