/*
 * Fetches a Firebase token body from the orders API and turns Retrofit's Result wrapper into
 * either the raw Response or a typed exception. fetchFirebaseToken builds the call, hooks
 * doOnError, then composes FirebaseTokenTransformer, which passes each Result through handleResult
 * and hands shouldRetry to RetryWithBackoff. handleResult maps transport failures to no-internet,
 * server-down or general exceptions and non-2xx replies to an HttpResponseException with the
 * server's message. Each failure is logged to Logcat, Timber and Crashlytics.
 */
package com.alvero.service.retrofit.ordersapi;

import android.util.Log;

import com.alvero.model.Constants;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.ordermodels.FirebaseTokenBody;
import com.alvero.service.retrofit.RetrofitClient;
import com.alvero.utility.HttpGeneralErrorException;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.HttpServerDownException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import timber.log.Timber;

public class FirebaseTokenService {
    private static final String TAG = FirebaseTokenService.class.toString();
    /**
     * The same Retrofit instance that built api, kept so handleResult parses error bodies with the
     * converters used for normal replies.
     */
    private Retrofit retrofit;
    private FirebaseApi api;

    protected FirebaseTokenService() {
        RetrofitClient client = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        retrofit = client.retrofit;
        api = client.createService(FirebaseApi.class);
    }

    /**
     * doOnError sits upstream of compose, so it sees failures of the raw call but not the
     * exceptions handleResult creates; retryWhen inside the transformer resubscribes to this whole
     * chain, hook and request included.
     */
    public final Observable<Response<FirebaseTokenBody>> fetchFirebaseToken(String token) {
        return this.api.getFirebaseToken(token)
                .doOnError(new FirebaseTokenCallback(this))
                .compose(resultTransformer());
    }

    private <T> Observable.Transformer<Result<T>, Response<T>> resultTransformer() {
        return new FirebaseTokenTransformer(this);
    }

    /**
     * Example: a ConnectException becomes HttpNoInternetConnectionException and a
     * SocketTimeoutException becomes HttpServerDownException, both accepted by shouldRetry. A
     * non-IO error becomes HttpGeneralErrorException wrapping the cause, and a 404 reply becomes
     * HttpResponseException with the server message; shouldRetry accepts neither.
     */
    final Observable handleResult(Result result) {
        // Default kept only for a successful 2xx reply; every error branch below replaces it,
        // since response() is null when isError() is true.
        Observable resultObservable = Observable.just(result.response());

        if (result.isError()) {
            // Log error to Crashlytics
            com.crashlytics.android.Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));

            Throwable error = result.error();
            if (error instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");

                // Logging
                Timber.e(error, "Retrofit connection error.");

                // Handle the error
                if (error instanceof ConnectException) {
                    // No internet connection error
                    resultObservable = Observable.error(new HttpNoInternetConnectionException());

                } else if (error instanceof SocketTimeoutException) {
                    // Server is down or unreachable
                    resultObservable = Observable.error(new HttpServerDownException());

                } else {
                    // Network error
                    resultObservable = Observable.error(new HttpNoInternetConnectionException());
                }

            } else {
                Log.e("UsersService", "Retrofit general error - fatal.");

                // Logging
                Timber.e(error, "Retrofit general error - fatal.");

                // General, non-network error - fatal
                resultObservable = Observable.error(new HttpGeneralErrorException(result.error()));
            }


        } else {
            int statusCode;

            Response response = result.response();
            if (!response.isSuccessful()) {
                statusCode = response.code();

                String retMessage;

                Converter<ResponseBody, ErrorBody> errorBodyConverter = retrofit
                        .responseBodyConverter(ErrorBody.class, new Annotation[0]);

                // Stays null if conversion throws or yields null, so the ErrorBody details below
                // are skipped.
                ErrorBody errorBody = null;
                try {
                    errorBody = errorBodyConverter.convert(response.errorBody());

                    // A null ErrorBody makes this throw, and the broad catch then substitutes the
                    // fallback message.
                    retMessage = errorBody.getMessage();

                } catch (Exception exception) {
                    Log.e("UsersService", "Error reading errorBody from response");

                    // Logging
                    Timber.e(exception, "Error reading errorBody from response");
                    retMessage = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }

                // Logging
                Timber.e("Server responded with error. Code: " + statusCode + " message: " + retMessage);

                // Log details in errors created in this scope
                HttpResponseException e = new HttpResponseException(retMessage);
                // Crashlytics gets more than the subscriber does: the message plus the request
                // line, and the body's code and debug message when it parsed.
                String logErrorMessage = "Message: " + retMessage + " Request: " + result.response().raw().request().toString();

                if (errorBody != null) {
                    logErrorMessage = logErrorMessage + "ErrorBodyCode: " + errorBody.getCode();
                    if (errorBody.getDebug() != null && errorBody.getDebug().getMessage() != null) {
                        logErrorMessage = logErrorMessage + " Debug Message: " + errorBody.getDebug().getMessage();
                    }
                }

                // Log error to Crashlytics
                com.crashlytics.android.Crashlytics.logException(new HttpResponseException(logErrorMessage));

                resultObservable = Observable.error(e);
            }
        }

        return resultObservable;
    }

    /**
     * Predicate handed to RetryWithBackoff; true only for the two network exception types that
     * handleResult builds from IOExceptions.
     */
    final static Boolean shouldRetry(Throwable throwable) {
        Log.e("UsersService", "Retrying request");

        return throwable instanceof HttpNoInternetConnectionException || throwable instanceof HttpServerDownException;
    }
}
