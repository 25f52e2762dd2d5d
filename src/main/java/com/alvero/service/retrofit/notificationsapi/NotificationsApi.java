/*
 * Retrofit description of the notification-token endpoints. Both return a Result wrapping a
 * body-less Response, so network failures arrive as values for NotificationsService to classify.
 */
package com.alvero.service.retrofit.notificationsapi;

import com.alvero.model.notificationmodels.NewNotificationToken;

import retrofit2.adapter.rxjava.Result;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface NotificationsApi {

    @POST("notifications/tokens")
    Observable<Result<Void>> createNotificationToken(@Header("Authorization") String token,
                                                     @Body NewNotificationToken body);

    /**
     * The token to remove goes into the URL path, where Retrofit percent-encodes it; the
     * Authorization header carries the caller's bearer string.
     */
    @DELETE("notifications/tokens/{token}")
    Observable<Result<Void>> deleteNotificationToken(@Header("Authorization") String bearerToken,
                                                     @Path("token") String deletedToken);

}
