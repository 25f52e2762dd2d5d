/*
 * Runs the campaigns request against the order API base URL and normalises its outcome.
 * fetchCampaigns composes the Retrofit call with CampaignsTransformer, which feeds each Result to
 * handleResult. handleResult emits the Response on success and otherwise an error chosen by
 * failure kind, and shouldRetry is the test the retry step is given. The Retrofit instance is kept
 * so that handleResult can convert error bodies.
 */
package com.alvero.service.retrofit.donationsapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alvero.model.Constants;
import com.alvero.model.donationmodels.Campaign;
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

public class DonationsService {
    private static final String TAG = DonationsService.class.toString();
    private Retrofit retrofit;
    private DonationsAPI api;

    /**
     * The API proxy and the Retrofit used for error-body parsing both come from one RetrofitClient
     * built for the order API base URL.
     */
    protected DonationsService(){
        RetrofitClient retrofitClient = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        this.retrofit = retrofitClient.retrofit;
        this.api = retrofitClient.createService(DonationsAPI.class);
    }

    public final Observable<Response<List<Campaign>>> fetchCampaigns(String token, Integer radius, Double lon, Double lat) {
        // doOnError only observes errors on the call stream; compose then applies the Result
        // handling and the retry.
        return this.api.getCampaigns(token, radius, lon, lat)
                .doOnError(new EmptyCallAction(this))
                .compose(this.resultTransformer());
    }

    private <T> Observable.Transformer<retrofit2.adapter.rxjava.Result<T>, Response<T>> resultTransformer() {
        return new CampaignsTransformer(this);
    }

    final Observable<?> handleResult(retrofit2.adapter.rxjava.Result<?> result) {
        // Default for the success case is the response itself; each failure branch below replaces
        // it with an error observable.
        Observable<?> observableResult = Observable.just(result.response());
        // isError means no HTTP response was received, for example on a connection failure; the
        // cause is reported to Crashlytics before it is classified.
        if (result.isError()) {
            Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));
            Throwable error = result.error();
            // I/O failures map to the types shouldRetry accepts: ConnectException and any other
            // IOException become HttpNoInternetConnectionException, and SocketTimeoutException
            // becomes HttpServerDownException.
            if (error instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");
                Timber.e(error, "Retrofit connection error.");
                if (error instanceof ConnectException) {
                    observableResult = Observable.error(new HttpNoInternetConnectionException());
                } else if (error instanceof SocketTimeoutException) {
                    observableResult = Observable.error(new HttpServerDownException());
                } else {
                    observableResult = Observable.error(new HttpNoInternetConnectionException());
                }
            } else {
                // Non-I/O failures are wrapped in HttpGeneralErrorException, for which shouldRetry
                // returns false.
                Log.e("UsersService", "Retrofit general error - fatal.");
                Timber.e(error, "Retrofit general error - fatal.");
                observableResult = Observable.error(new HttpGeneralErrorException(result.error()));
            }
        } else {
            Response<?> response = result.response();
            // A response arrived, but with a status outside 200 to 299; its body is converted to
            // ErrorBody to get a readable message.
            if (!response.isSuccessful()) {
                // read the error body of an unsuccessful response
                int HTTP_RESPONSE_CODE = response.code();
                Converter<ResponseBody, ErrorBody> errorConverter =
                        retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody errorBody = null;
                String errorMessage;
                try {
                    errorBody = errorConverter.convert(response.errorBody());
                    errorMessage = errorBody.getMessage();
                } catch (Exception e) {
                    Log.e("UsersService", "Error reading errorBody from response");
                    Timber.e(e, "Error reading errorBody from response");
                    errorMessage = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                Timber.e("Server responded with error. Code: " + HTTP_RESPONSE_CODE + " message: " + errorMessage);
                HttpResponseException exception = new HttpResponseException(errorMessage);
                // The Crashlytics report adds the request and, when parsed, the server's error
                // code and debug message; the exception emitted downstream carries only the
                // message.
                String crashlyticsReport = "Message: " + errorMessage + " Request: " + result.response().raw().request().toString();
                if (errorBody != null) {
                    crashlyticsReport += "ErrorBodyCode: " + errorBody.getCode();
                    if (errorBody.getDebug() != null) {
                        if (errorBody.getDebug().getMessage() != null) {
                            crashlyticsReport += " Debug Message: " + errorBody.getDebug().getMessage();
                        }
                    }
                }
                Crashlytics.logException(new HttpResponseException(crashlyticsReport));
                observableResult = Observable.error(exception);
            }
        }
        return observableResult;
    }

    /**
     * Returns true only for the two types mapped from I/O failures; for example, a 404 becomes
     * HttpResponseException and gets false.
     */
    static final Boolean shouldRetry(Throwable throwable) {
        Boolean result;
        Log.e("UsersService", "Retrying request");
        if (throwable instanceof HttpNoInternetConnectionException || throwable instanceof HttpServerDownException) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

}
