/*
 * Wraps MonolithApi calls so subscribers get a plain Response on success and a typed exception on
 * failure. getVersion logs upstream errors, then composes MonolithResultTransformer, which sends
 * each Result through handleResult and resubscribes through RetryWithBackoff when shouldRetry
 * accepts the error. handleResult maps connection failures to no-internet or server-down
 * exceptions, which are retried, and other failures or non-2xx replies to general or response
 * exceptions, which are not. The Retrofit instance is kept beside the API so error bodies are
 * parsed with the same converters.
 */
package com.alvero.service.retrofit.usersapi;

import android.util.Log;

import com.alvero.model.Constants;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.usermodels.Version;
import com.alvero.service.retrofit.RetrofitClient;
import com.alvero.service.retrofit.ordersapi.OrdersClient;
import com.alvero.utility.HttpGeneralErrorException;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.HttpServerDownException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import timber.log.Timber;

public final class MonolithService {

    /**
     * Holds the OrdersClient class's toString, e.g. "class
     * com.alvero.service.retrofit.ordersapi.OrdersClient", and tags the lines
     * MonolithErrorLogAction writes.
     */
    static final String LOG_TAG = OrdersClient.class.toString();
    private MonolithApi api;
    private Retrofit retrofit;

    /**
     * Uses Constants.API_BASE_URL_RETROFIT; the String constructor below does the same setup
     * against any base URL.
     */
    MonolithService() {
        RetrofitClient retrofitClient = new RetrofitClient(Constants.API_BASE_URL_RETROFIT);
        this.retrofit = retrofitClient.retrofit;
        api = retrofitClient.createService(MonolithApi.class);
    }

    protected MonolithService(String url) {
        RetrofitClient retrofitClient = new RetrofitClient(url);
        this.retrofit = retrofitClient.retrofit;
        api = retrofitClient.createService(MonolithApi.class);
    }


    /**
     * The doOnError action sits upstream of compose, so errors created later in handleResult never
     * reach it.
     */
    final Observable<Response<Version>> getVersion(String accessToken) {
        return this.api.getVersion(accessToken)
                .doOnError(new MonolithErrorLogAction(this))
                .compose(this.responseTransformer());
    }

    /**
     * A new transformer per call; the generic types are unchecked because
     * MonolithResultTransformer uses raw types.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> responseTransformer() {
        return new MonolithResultTransformer(this);
    }

    /**
     * Turns one Retrofit Result into a one-item Observable: the Response when the server replied
     * with a 2xx code, otherwise an error Observable.
     */
    final Observable handleResult(Result result) {
        // Default for the success path; every failure branch overwrites it, and on a transport
        // error response() is null, so this placeholder is not emitted then.
        Observable<Response> observable = Observable.just(result.response());
        if (result.isError()) {
            // Every transport failure is reported before it is classified, including ones
            // shouldRetry accepts, so each retried attempt is reported again.
            com.crashlytics.android.Crashlytics.logException(
                    new HttpResponseException(
                            "Message: " + result.error().getMessage()
                    )
            );
            Throwable t = result.error();
            if (t instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");
                Timber.e(t, "Retrofit connection error.");
                // ConnectException maps to HttpNoInternetConnectionException,
                // SocketTimeoutException to HttpServerDownException, and any other IOException to
                // no-internet; shouldRetry accepts both, so a read timeout is retried while an
                // HTTP 404 is not.
                observable = (t instanceof ConnectException)
                        ? Observable.error(new HttpNoInternetConnectionException())
                        : ((t instanceof SocketTimeoutException)
                        ? Observable.error(new HttpServerDownException())
                        : Observable.error(new HttpNoInternetConnectionException()));
            } else {
                Log.e("UsersService", "Retrofit general error - fatal.");
                Timber.e(t, "Retrofit general error - fatal.");
                // Failures other than IOException become HttpGeneralErrorException, which
                // shouldRetry rejects, so they reach the subscriber at once.
                observable = Observable.error(new HttpGeneralErrorException(result.error()));
            }
        } else {
            Response response = result.response();
            // Codes outside 200-299 take this branch and become HttpResponseException carrying the
            // server's message.
            if (!response.isSuccessful()) {
                int code = response.code();
                // The error body is parsed with this Retrofit instance's own converter for
                // ErrorBody, passing no annotations.
                Converter converter = this.retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody errorBody = null;
                String message;
                try {
                    // If conversion throws, or returns null so getMessage throws, the catch
                    // supplies a fixed apology and errorBody stays null; a parsed body whose
                    // message is null leaves message null.
                    errorBody = (ErrorBody) converter.convert(response.errorBody());
                    message = errorBody.getMessage();
                } catch (Exception e) {
                    Log.e("UsersService", "Error reading errorBody from response");
                    Timber.e(e, "Error reading errorBody from response");
                    message = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                Timber.e("Server responded with error. Code: " + code + " message: " + message);
                HttpResponseException httpResponseException = new HttpResponseException(message);
                // The Crashlytics record adds the request line, the body's code and, when present,
                // its debug message; the subscriber's exception carries only the message.
                String loggableMessage = "Message: " + message + " Request: " + result.response().raw().request().toString();
                if (errorBody != null) {
                    loggableMessage = loggableMessage + "ErrorBodyCode: " + errorBody.getCode();
                    if (!(errorBody.getDebug() == null || errorBody.getDebug().getMessage() == null)) {
                        loggableMessage = loggableMessage + " Debug Message: " + errorBody.getDebug().getMessage();
                    }
                }
                com.crashlytics.android.Crashlytics.logException(
                        new HttpResponseException(loggableMessage)
                );
                observable = Observable.error(httpResponseException);
            }
        }
        return observable;
    }

    /**
     * Serves as the RetryWithBackoff test: true only for no-internet and server-down errors, so
     * response and general errors end the stream. It logs on every call, even when it returns
     * false.
     */
    static final Boolean shouldRetry(Throwable t) {
        Log.e("UsersService", "Retrying request");
        return t instanceof HttpNoInternetConnectionException || (t instanceof HttpServerDownException);
    }
}
