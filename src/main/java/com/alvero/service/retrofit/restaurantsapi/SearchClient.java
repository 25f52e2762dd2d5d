/*
 * Search counterpart of the collections client: each public method calls SearchApi, attaches a
 * per-call doOnError hook and composes SearchTransformer, so callers get a Response on 2xx or one
 * of the app's Http exceptions. SearchTransformer feeds each Result to handleResult and
 * resubscribes through RetryWithBackoff when shouldRetry accepts the error, which repeats the HTTP
 * request.
 */
package com.alvero.service.retrofit.restaurantsapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alvero.model.Constants;
import com.alvero.model.UserSearch;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.searchModels.SearchResult;
import com.alvero.model.searchModels.SearchSuggestion;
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

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import timber.log.Timber;

public class SearchClient {

    private SearchApi searchApi;
    /**
     * Needed only by handleResult to obtain the ErrorBody converter.
     */
    private Retrofit retrofit;
    private static final String TAG = SearchClient.class.toString();

    /**
     * The API and the converter come from one RetrofitClient built on
     * Constants.API_BASE_URL_ORDER, so error bodies are decoded with the same configuration.
     */
    protected SearchClient() {
        RetrofitClient client = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        this.retrofit = client.retrofit;
        this.searchApi = client.createService(SearchApi.class);
    }

    /**
     * Gets the search history of a user
     */
    public final Observable<Response<List<UserSearch>>> getSearchHistory (String Authorization, String userId) {
        // The hook runs only for errors raised by the raw API observable, since doOnError is
        // placed before compose.
        return searchApi.getSearchHistory(Authorization, userId)
                .doOnError(new SearchHistoryAction(this))
                .compose(this.<List<UserSearch>>responseTransformer());
    }

    /**
     * Gets search suggestions around a location
     */
    public final Observable<Response<List<SearchSuggestion>>> getSuggestions (String Authorization, float lat, float lon, int radius, String keyword) {
        return searchApi.getSuggestions(Authorization, lat, lon, radius, keyword)
                .doOnError(new SuggestionsAction(this))
                .compose(this.<List<SearchSuggestion>>responseTransformer());
    }

    /**
     * Gets search results around a location
     */
    public final Observable<Response<SearchResult>> getSearchResults (String Authorization, float lat, float lon, int radius, String keyword, Integer quantity, Integer offset) {
        return searchApi.getSearchResults(Authorization, lat, lon, radius, keyword, quantity, offset)
                .doOnError(new SearchResultsAction(this))
                .compose(this.<SearchResult>responseTransformer());
    }

    /**
     * One SearchTransformer per request; the generic type is fixed only in the signature.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> responseTransformer() {
        return new SearchTransformer(this);
    }
    /**
     * Returns Observable.just of the Response when the call got a 2xx. Otherwise it returns Observable.error of an
     * exception chosen by the kind of failure.
     */
    final Observable handleResult(Result<?> result) {
        // This value survives only when the Result carries a response and that response is
        // successful.
        Observable error = Observable.just(result.response());

        // Response of some sort
        if (result.isError()) {
            // Logged to Crashlytics for every transport failure, before the type of failure is
            // known.
            HttpResponseException exception = new HttpResponseException("Message: " + result.error().getMessage());
            Crashlytics.logException(exception);

            // Some other error
            Throwable t = result.error();
            // IOExceptions map to the two retryable types: ConnectException and any other
            // IOException to HttpNoInternetConnectionException, SocketTimeoutException to
            // HttpServerDownException. Anything else is wrapped in HttpGeneralErrorException,
            // which is not retried.
            if (t instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");
                Timber.e(t, "Retrofit connection error.");
                // Connection erorr
                if (t instanceof ConnectException) {
                    // No internet connection error
                    HttpNoInternetConnectionException noInternet = new HttpNoInternetConnectionException();
                    error = Observable.error(noInternet);
                } else if (t instanceof SocketTimeoutException) {
                    // Timeout when trying to reach backend
                    HttpServerDownException serverDown = new HttpServerDownException();
                    error = Observable.error(serverDown);
                } else {
                    // Other IOException
                    HttpNoInternetConnectionException noInternet = new HttpNoInternetConnectionException();
                    error = Observable.error(noInternet);
                }
            } else {
                // Other error
                Log.e("UsersService", "Retrofit general error - fatal.");
                Timber.e(t, "Retrofit general error - fatal.");
                error = Observable.error(new HttpGeneralErrorException(result.error()));
            }
        } else {
            // Response is in result.response()
            Response response = result.response();
            // Non-2xx replies, e.g. a 401, still arrive as a response rather than as
            // result.error(), so they are handled here.
            if (!response.isSuccessful()) {
                // If the response is not successful
                // convert the errorBody into Error
                int code = response.code();
                Converter errorConverter = retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody error1 = null;
                String responseMessage = "";
                try {
                    // A conversion that throws, or a null body whose getMessage then throws, falls
                    // into the catch and leaves error1 null.
                    error1 = (ErrorBody) errorConverter.convert(response.errorBody());
                    responseMessage = error1.getMessage();
                } catch (Exception ex) {
                    Log.e("UsersService", "Error reading errorBody from response");
                    Timber.e(ex, "Error reading errorBody from response");
                    responseMessage = "🤕 I'm having a hard time understanding the request, sorry.";
                }
                // The status code is only logged here; it is not part of either exception message.
                Timber.e("Server responded with error. Code: " + code + " message: " + responseMessage);

                HttpResponseException exception = new HttpResponseException(responseMessage);
                // This detailed text, with the request and any body code and debug message, is
                // sent only to Crashlytics; subscribers get the shorter exception.
                String msg = "Message: " + responseMessage + " Request: " + result.response().raw().request().toString();
                if (error1 != null) {
                    msg += "ErrorBodyCode: " + error1.getCode();
                    if (error1.getDebug() != null && error1.getDebug().getMessage() != null) {
                        msg += " Debug Message: " + error1.getDebug().getMessage();
                    }
                }

                HttpResponseException finalException = new HttpResponseException(msg);
                Crashlytics.logException(finalException);
                // shouldRetry rejects HttpResponseException, so server error replies are not
                // requested again.
                error = Observable.error(exception);
            }
        }

        return error;
    }

    /**
     * Returns true only for HttpNoInternetConnectionException and HttpServerDownException; a
     * ConnectException therefore retries, while an HttpGeneralErrorException or a 404's
     * HttpResponseException ends the stream. The log line is written on every check.
     */
    static final Boolean shouldRetry(Throwable t) {
        Log.e("UsersService", "Retrying request");
        if (t instanceof HttpNoInternetConnectionException || t instanceof HttpServerDownException) {
            return true;
        }
        return false;
    }
}
