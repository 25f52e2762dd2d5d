/*
 * Wraps each collection endpoint so callers receive an Observable of Retrofit Response that either
 * succeeds with a 2xx response or fails with one of the app's Http exceptions. Every public method
 * calls CollectionsApi, attaches a per-call doOnError hook, then composes CollectionTransformer,
 * which routes each Result through handleResult and retries through shouldRetry. handleResult
 * reads the shared retrofit field to convert error bodies, so the converter matches the one the
 * API was built with.
 */
package com.alvero.service.retrofit.restaurantsapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alvero.model.Constants;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.collectionmodels.CollectionInfo;
import com.alvero.model.collectionmodels.RestaurantDigest;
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

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.Result;

import rx.Observable;
import timber.log.Timber;

public class CollectionsClient {

    private CollectionsApi collectionsApi;
    /**
     * Kept only to look up the ErrorBody converter in handleResult.
     */
    private Retrofit retrofit;
    private static final String TAG = CollectionsClient.class.toString();

    /**
     * Both fields come from the same RetrofitClient, so handleResult decodes error bodies with the
     * converters the API uses.
     */
    protected CollectionsClient() {
        RetrofitClient client = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        this.retrofit = client.retrofit;
        this.collectionsApi = client.createService(CollectionsApi.class);
    }

    /**
     * Gets the specified collection
     */
    public final Observable<Response<Collection>> getCollection (String Authorization, String collectionId) {
        // doOnError sits before compose, so its hook sees only errors from the raw API observable,
        // never the exceptions handleResult creates.
        return collectionsApi.getCollection(Authorization, collectionId)
                .doOnError(new GetCollectionAction(this))
                .compose(this.<Collection>responseTransformer());
    }
    /**
     * Add a restaurant to a collection
     */
    public final Observable<Response<Collection>> addRestaurantToCollection (String Authorization, String collectionId, RestaurantDigest restaurant) {
        return collectionsApi.addRestaurantToCollection(Authorization, collectionId, restaurant)
                .doOnError(new AddRestaurantAction(this))
                .compose(this.<Collection>responseTransformer());
    }
    /**
     * Remove a restaurant from a collection
     */
    public final Observable<Response<Collection>> removeRestaurantFromCollection (String Authorization, String collectionId, String restaurantId) {
        return collectionsApi.removeRestaurantFromCollection(Authorization, collectionId, restaurantId)
                .doOnError(new RemoveRestaurantAction(this))
                .compose(this.<Collection>responseTransformer());
    }
    /**
     * Remove a cover photo from a collection
     */
    public final Observable<Response<Collection>> removeCoverPhotoFromCollection (String Authorization, String collectionId) {
        return collectionsApi.removeCoverPhotoFromCollection(Authorization, collectionId)
                .doOnError(new RemoveCoverPhotoAction(this))
                .compose(this.<Collection>responseTransformer());
    }
    /**
     * Create a collection
     */
    public final Observable<Response<CollectionInfo>> createCollection (String Authorization, CollectionInfo collection) {
        return collectionsApi.createCollection(Authorization, collection)
                .doOnError(new CreateCollectionAction(this))
                .compose(this.<CollectionInfo>responseTransformer());
    }
    /**
     * Same shape as the methods above: raw call, error hook, then the shared transformer.
     */
    public final Observable<Response<CollectionInfo>> deleteCollection (String Authorization, String collectionId) {
        return collectionsApi.deleteCollection(Authorization, collectionId)
                .doOnError(new DeleteCollectionAction(this))
                .compose(this.<CollectionInfo>responseTransformer());
    }
    public final Observable<Response<CollectionInfo>> updateCollection (String Authorization, String collectionId, CollectionInfo collection) {
        return collectionsApi.updateCollection(Authorization, collectionId, collection)
                .doOnError(new UpdateCollectionAction(this))
                .compose(this.<CollectionInfo>responseTransformer());
    }

    /**
     * A new transformer is built per call; the type parameter only fixes the generic signature,
     * and the transformer itself works on raw types.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> responseTransformer() {
        return new CollectionTransformer(this);
    }
    /**
     * Starts from the wrapped response and replaces it in every error branch with Observable.error of an
     * exception, so a 2xx Response passes through unchanged.
     */
    final Observable handleResult(Result<?> result) {
        // On the isError path result.response() is null, but every branch of that path replaces
        // this value before return.
        Observable error = Observable.just(result.response());

        // Response of some sort
        if (result.isError()) {
            // Every transport failure is reported to Crashlytics before it is classified,
            // including the ones that will be retried.
            HttpResponseException exception = new HttpResponseException("Message: " + result.error().getMessage());
            Crashlytics.logException(exception);

            // Some other error
            Throwable t = result.error();
            // Classification decides retries: ConnectException and other IOExceptions become
            // HttpNoInternetConnectionException, SocketTimeoutException becomes
            // HttpServerDownException, and shouldRetry retries all of these; any non-IO failure
            // becomes HttpGeneralErrorException and ends the stream.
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
            // A non-2xx status, e.g. 404, is turned into an error here even though the HTTP
            // exchange itself completed.
            if (!response.isSuccessful()) {
                // If the response is not successful
                // convert the errorBody into Error
                int code = response.code();
                // The converter comes from the shared Retrofit instance; the empty Annotation
                // array means no extra annotations take part in choosing it.
                Converter errorConverter = retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody error1 = null;
                String responseMessage = "";
                try {
                    // If conversion throws, or returns null so getMessage throws, the catch below
                    // supplies the fixed fallback message and error1 stays null.
                    error1 = (ErrorBody) errorConverter.convert(response.errorBody());
                    responseMessage = error1.getMessage();
                } catch (Exception ex) {
                    Log.e("UsersService", "Error reading errorBody from response");
                    Timber.e(ex, "Error reading errorBody from response");
                    responseMessage = "🤕 I'm having a hard time understanding the request, sorry.";
                }
                Timber.e("Server responded with error. Code: " + code + " message: " + responseMessage);

                // The exception passed downstream carries only the server message.
                HttpResponseException exception = new HttpResponseException(responseMessage);
                // The longer text adds the raw request and, when the body was decoded, its code
                // and debug message; it goes only to Crashlytics.
                String msg = "Message: " + responseMessage + " Request: " + result.response().raw().request().toString();
                if (error1 != null) {
                    msg += "ErrorBodyCode: " + error1.getCode();
                    if (error1.getDebug() != null && error1.getDebug().getMessage() != null) {
                        msg += " Debug Message: " + error1.getDebug().getMessage();
                    }
                }

                HttpResponseException finalException = new HttpResponseException(msg);
                Crashlytics.logException(finalException);
                // shouldRetry does not accept HttpResponseException, so a 4xx or 5xx reply ends
                // the stream without a new request.
                error = Observable.error(exception);
            }
        }

        return error;
    }

    /**
     * Retry predicate given to RetryWithBackoff: true only for the two connection-level exception
     * types that handleResult produces for IOExceptions. For example, a SocketTimeoutException
     * becomes HttpServerDownException and yields true, while a 500 reply becomes
     * HttpResponseException and yields false. The log line is written for every error checked,
     * whether or not it is retried.
     */
    static final Boolean shouldRetry(Throwable t) {
        Log.e("UsersService", "Retrying request");
        if (t instanceof HttpNoInternetConnectionException || t instanceof HttpServerDownException) {
            return true;
        }
        return false;
    }
}
