/*
 * Retrofit description of the campaigns search endpoint; each reply is wrapped in a Result, so
 * transport failures arrive as values instead of stream errors.
 */
package com.alvero.service.retrofit.donationsapi;

import com.alvero.model.donationmodels.Campaign;

import java.util.List;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface DonationsAPI {

    /**
     * GET with the bearer string as Authorization header; Retrofit leaves out any query parameter
     * passed as null, so radius, lon or lat may be omitted.
     */
    @GET("donations/campaigns")
    Observable<Result<List<Campaign>>> getCampaigns(@Header("Authorization") String token,
                                                    @Query("radius") Integer radius,
                                                    @Query("lon") Double lon,
                                                    @Query("lat") Double lat);
}
