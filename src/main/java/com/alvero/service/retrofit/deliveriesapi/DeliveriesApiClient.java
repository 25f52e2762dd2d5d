/*
 * Wraps DeliveriesApi so that each call emits a Response known to be successful, or fails with a
 * categorized exception. Each fetch runs the raw Result stream through ErrorHandlingTransformer,
 * which calls mapResult per item and retries when shouldRetry agrees. mapResult uses the Retrofit
 * instance kept from construction to parse error bodies, and it reports failures to Crashlytics
 * and to the logs.
 */
package com.alvero.service.retrofit.deliveriesapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alvero.model.Constants;
import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.service.retrofit.RetrofitClient;
import com.alvero.utility.HttpGeneralErrorException;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.HttpServerDownException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import timber.log.Timber;

public class DeliveriesApiClient {
    private static final String logTag = DeliveriesApiClient.class.toString();

    private DeliveriesApi api;
    private Retrofit retrofit;

    /**
     * Keeps the Retrofit instance as well as the generated API, because mapResult needs its
     * converters for error bodies.
     */
    protected DeliveriesApiClient() {
        RetrofitClient usersCient = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        retrofit = usersCient.retrofit;
        api = usersCient.createService(DeliveriesApi.class);
    }

    public final Observable<Response<List<DeliveryArea>>> fetchRestaurantDeliveryAreas(final String bearer, final String restaurant_id) {
        return this.api.getRestaurantDeliveryAreas(bearer, restaurant_id)
            .doOnError(new EmptyAreasCallback(this))
            .compose(this.responseTransformer());
    }

    public final Observable<Response<DeliveryAvailability>> fetchDeliveryAvailability(final String bearer, final float lat, final float lon, final String timestamp, final int restaurantId, final boolean isLocationOnly) {
        return this.api.getDeliveryAvailability(bearer, lat, lon, timestamp, restaurantId, isLocationOnly)
            .doOnError(new EmptyAvailabilityCallback(this))
            .compose(this.responseTransformer());
    }

    /**
     * A new transformer is made per call so that its type parameter matches each endpoint's body
     * type.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> responseTransformer() {
        return new ErrorHandlingTransformer<>(this);
    }


    /* This method does basic error logging and categorization on our responses
     * It specifically maps Result<T> responses to their respective responses T and exceptions,
     * and handles accordingly.
     */
    final Observable mapResult(Result result) {
        // The default outcome is to emit the response itself, and the branches below replace it
        // with an error.
        Observable mapped = Observable.just(result.response());
        if (result.isError()) {
            Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));
            Throwable t = result.error();
            // Transport failures are sorted by type: ConnectException and other IOExceptions
            // become HttpNoInternetConnectionException, SocketTimeoutException becomes
            // HttpServerDownException, and anything that is not an IOException becomes
            // HttpGeneralErrorException wrapping the original.
            if(t instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");
                Timber.e(t, "Retrofit connection error.");

                if(t instanceof ConnectException) {
                    mapped = Observable.error(new HttpNoInternetConnectionException());
                } else if (t instanceof SocketTimeoutException) {
                    mapped = Observable.error(new HttpServerDownException());
                } else {
                    mapped = Observable.error(new HttpNoInternetConnectionException());
                }
            } else {
                Log.e("UsersService", "Retrofit general error - fatal.");
                Timber.e(t, "Retrofit general error - fatal.");
                mapped = Observable.error(new HttpGeneralErrorException(result.error()));
            }
        } else {
            Response resp = result.response();
            // A non-2xx reply, for example code 404, arrives here as a Result without an error, so
            // it has to be turned into a failure explicitly.
            if (!resp.isSuccessful()) {
                int code = resp.code();
                String reason;
                Object errBody = null;
                // The scalars factory declines ErrorBody, so this resolves to the Gson converter
                // of StringPassThroughGsonFactory.
                Converter<ResponseBody, ErrorBody> converter = retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                try {
                    errBody = converter.convert(resp.errorBody());
                    reason = ((ErrorBody)errBody).getMessage();
                } catch (Exception e) {
                    Log.e("UsersService", "Error reading errorBody from response");
                    Timber.e(e, "Error reading errorBody from response");
                    // If convert throws, errBody stays null and this fixed message becomes the
                    // reason.
                    reason = "\uD83E\uDD15 I'm having a hard time understanding the request, sorry.";
                }

                Timber.e("Server responded with error. Code: " + code + " message: " + reason);
                HttpResponseException e = new HttpResponseException(reason);

                // The Crashlytics report adds the request and, when an ErrorBody was parsed, also
                // its code and any debug message, while the subscriber only sees the reason.
                String reportMessage = "Message: " + reason + " Request: " + result.response().raw().request().toString();
                if(errBody != null) {
                    reportMessage += "ErrorBodyCode: " + ((ErrorBody)errBody).getCode();
                    if(((ErrorBody) errBody).getDebug() != null && ((ErrorBody) errBody).getDebug().getMessage() != null) {
                        reportMessage += " Debug Message: " + ((ErrorBody) errBody).getDebug().getMessage();
                    }
                }
                Crashlytics.logException(new HttpResponseException(reportMessage));
                mapped = Observable.error(e);
            }
        }
        return mapped;
    }

    /* Retry policy that will only retry when the remote server is probably
     * not available (down or no Internet)
     */
    static final Boolean shouldRetry(Throwable t) {
        // This is logged on every call, including calls that return false.
        Log.e("UsersService", "Retrying request");
        // Only unreachable-server cases are retried, and HTTP error replies and general errors
        // fail at once.
        if(t instanceof HttpNoInternetConnectionException || t instanceof HttpServerDownException) {
            return true;
        }
        return false;
    }
}
