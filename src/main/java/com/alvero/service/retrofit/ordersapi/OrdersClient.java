/*
 * Wraps each orders endpoint so that callers get Observables of Retrofit Responses instead of raw
 * Results. Each public method takes a ready-made authorization header, calls the matching
 * OrdersApi method, attaches an error callback with doOnError, and composes a transformer that
 * flatMaps each Result through handleResultError or handleResult. Those two methods turn transport
 * failures and non-2xx responses into typed exceptions, using the Retrofit instance kept from
 * construction to parse the server's error body. Every method except submitOrder uses
 * ErrorHandlingTransformer, which also retries through shouldRetry; submitOrder uses
 * ResultTransformer, which does not retry.
 */
package com.alvero.service.retrofit.ordersapi;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.alvero.model.Constants;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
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

public class OrdersClient {
    private static final String logTag = OrdersClient.class.toString();
    /**
     * Built once in the constructor from the orders base URL; every public request method goes
     * through it.
     */
    private OrdersApi ordersApi;
    /**
     * Kept so the error-mapping methods can ask it for a converter that parses error bodies into
     * ErrorBody.
     */
    private Retrofit retrofit;

    /**
     * Protected, so only this package and subclasses can construct it. The RetrofitClient is built
     * for Constants.API_BASE_URL_ORDER, and both its Retrofit and a generated OrdersApi are kept.
     */
    protected OrdersClient() {
        RetrofitClient client = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        retrofit = client.retrofit;
        ordersApi = client.createService(OrdersApi.class);
    }

    /**
     * The doOnError callback sits upstream of compose, so it sees only errors from the raw API
     * observable and never the typed exceptions created during mapping. Because retryWhen
     * resubscribes, it sees the errors of every attempt.
     */
    public final Observable<Response<List<Order>>> getUserOrders(String tokenHeader, String userId, Integer page, Integer pageSize) {
        return ordersApi.getUserOrders(tokenHeader, userId, page, pageSize)
                .doOnError(new UserOrdersAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> createOrder(String tokenHeader, NewOrder newOrder) {
        return ordersApi.createOrder(tokenHeader, newOrder)
                .doOnError(new CreateOrderAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> deleteMemberFromOrder(String tokenHeader, String orderId, String userId) {
        return ordersApi.deleteMemberFromOrder(tokenHeader, orderId, userId)
                .doOnError(new DeleteMemberAction(this)).compose(this.errorHandlingTransformer());
    }

    /**
     * Response<Void>: a success carries no body, so callers read only the status. Failures still
     * arrive as the typed errors from handleResultError.
     */
    public final Observable<Response<Void>> getRestaurantPauseAvailability(String tokenHeader, String restaurantId) {
        return ordersApi.getRestaurantPauseAvailability(tokenHeader, restaurantId)
                .doOnError(new PauseAvailabilityAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> addMemberToOrder(String tokenHeader, String orderId, NewMemberOrder newMemberOrder) {
        return ordersApi.addMemberToOrder(tokenHeader, orderId, newMemberOrder)
                .doOnError(new AddMemberAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> cancelOrder(String tokenHeader, String orderId, NewCancellation newCancellation) {
        return ordersApi.cancelOrder(tokenHeader, orderId, newCancellation)
                .doOnError(new CancelOrderAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> createGroup(String tokenHeader, String orderId, NewGroup newGroup) {
        return ordersApi.createGroup(tokenHeader, orderId, newGroup)
                .doOnError(new CreateGroupAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Invitation>> getInvitation(String tokenHeader, String code) {
        return ordersApi.getInvitationWithGroupCode(tokenHeader, code)
                .doOnError(new InvitationAction(this)).compose(this.errorHandlingTransformer());
    }

    public final Observable<Response<Order>> submitOrder(String tokenHeader, String orderId, NewSubmission newSubmission) {
        // Unlike the other calls, the Result goes through handleResult with no retry. A submission
        // that fails is not resubscribed by this chain, and its HttpResponseException carries no
        // ErrorBody code.
        return ordersApi.submitOrder(tokenHeader, orderId, newSubmission)
                .doOnError(new SubmitOrderAction(this)).compose(this.resultTransformer());
    }

    // Maps a Retrofit result to its response or to a typed error; keeps the server's error code on the exception
    final Observable handleResultError(Result result) {
        // Starts as the success value; every failing branch below replaces it with an error
        // Observable, so it is emitted only for a 2xx response.
        Observable observable = Observable.just(result.response());
        if (result.isError()) {
            // Each transport error is reported to Crashlytics before it is classified. Since a
            // retry runs the whole chain again, a repeated failure is reported once per attempt.
            Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));
            Throwable error = result.error();
            // ConnectException maps to HttpNoInternetConnectionException and
            // SocketTimeoutException to HttpServerDownException. Any other IOException also
            // becomes HttpNoInternetConnectionException; these are exactly the two types
            // shouldRetry tests for.
            if (error instanceof IOException) {
                String connectionError = "Retrofit connection error.";
                Log.e("UsersService", connectionError);
                Timber.e(error, connectionError);
                if (error instanceof ConnectException) {
                    observable = Observable.error(new HttpNoInternetConnectionException());
                } else if (error instanceof SocketTimeoutException) {
                    observable = Observable.error(new HttpServerDownException());
                } else {
                    observable = Observable.error(new HttpNoInternetConnectionException());
                }
            } else {
                // Any error that is not an IOException is passed into an HttpGeneralErrorException
                // and ends the stream with it.
                String generalError = "Retrofit general error - fatal.";
                Log.e("UsersService", generalError);
                Timber.e(error, generalError);
                Observable fatalError = Observable.error(new HttpGeneralErrorException(result.error()));
                observable = fatalError;
            }
        } else {
            Response response = result.response();
            // isSuccessful is true for codes 200 to 299. Only other codes become errors, and a 2xx
            // response passes through unchanged.
            if (!response.isSuccessful()) {
                // The HTTP status is only logged; the exception built below carries the body's
                // message, not the code.
                int code = response.code();
                // Asks Retrofit for the same kind of converter it uses for normal bodies,
                // targeting ErrorBody; the empty annotation array requests no special handling.
                Converter responseBodyConverter = this.retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody errorBody = null;
                String message;
                try {
                    // If conversion throws, or returns null so that getMessage throws, the catch
                    // supplies a fixed fallback message and errorBody stays null. That null then
                    // skips the code and debug details below.
                    errorBody = (ErrorBody) responseBodyConverter.convert(response.errorBody());
                    message = errorBody.getMessage();
                } catch (Exception e) {
                    String readError = "Error reading errorBody from response";
                    Log.e("UsersService", readError);
                    Timber.e(e, readError);
                    message = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                Timber.e("Server responded with error. Code: " + code + " message: " + message);
                HttpResponseException httpResponseException = new HttpResponseException(message);
                // The details string joins the message, the raw request and, when the body was
                // parsed, its code and any debug message. It goes only to Crashlytics, while
                // subscribers get an exception holding just the message.
                String details = "Message: " + message + " Request: " + result.response().raw().request().toString();
                if (errorBody != null) {
                    details = details + "ErrorBodyCode: " + errorBody.getCode();
                    if (errorBody.getDebug() != null && errorBody.getDebug().getMessage() != null) {
                        details = details + " Debug Message: " + errorBody.getDebug().getMessage();
                    }
                    // Copies the server's error code onto the exception so subscribers can read
                    // it; handleResult leaves this field unset.
                    httpResponseException.errorMessage = errorBody.getCode();
                }
                Crashlytics.logException(new HttpResponseException(details));
                observable = Observable.error(httpResponseException);
            }
        }
        return observable;
    }

    // Only connection failures and timeouts are retried
    static final Boolean shouldRetry(Throwable throwable) {
        // Logs on every call, including calls that return false, so this log line alone does not
        // mean a retry happened.
        String retrying = "Retrying request";
        Log.e("UsersService", retrying);
        // Returns true only for instances of these two types, which handleResultError creates for
        // transport failures.
        return throwable instanceof HttpNoInternetConnectionException || throwable instanceof HttpServerDownException;
    }

    /**
     * Creates a new transformer on each call; the generic return type only casts the raw
     * ErrorHandlingTransformer, which holds this client to reach handleResultError.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> errorHandlingTransformer() {
        return new ErrorHandlingTransformer(this);
    }

    /**
     * Same shape as errorHandlingTransformer, but the transformer maps through handleResult and
     * adds no retry.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> resultTransformer() {
        return new ResultTransformer(this);
    }

    /**
     * Uses the same mapping as handleResultError, except that the ErrorBody code is not copied
     * onto the HttpResponseException. submitOrder reaches it through ResultTransformer.
     */
    final Observable handleResult(Result result) {
        Observable observable = Observable.just(result.response());
        if (result.isError()) {
            Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));
            Throwable error = result.error();
            if (error instanceof IOException) {
                String connectionError = "Retrofit connection error.";
                Log.e("UsersService", connectionError);
                Timber.e(error, connectionError);
                if (error instanceof ConnectException) {
                    observable = Observable.error(new HttpNoInternetConnectionException());
                } else if (error instanceof SocketTimeoutException) {
                    observable = Observable.error(new HttpServerDownException());
                } else {
                    observable = Observable.error(new HttpNoInternetConnectionException());
                }
            } else {
                String generalError = "Retrofit general error - fatal.";
                Log.e("UsersService", generalError);
                Timber.e(error, generalError);
                Observable fatalError = Observable.error(new HttpGeneralErrorException(result.error()));
                observable = fatalError;
            }
        } else {
            Response response = result.response();
            if (!response.isSuccessful()) {
                int code = response.code();
                Converter responseBodyConverter = this.retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                ErrorBody errorBody = null;
                String message;
                try {
                    errorBody = (ErrorBody) responseBodyConverter.convert(response.errorBody());
                    message = errorBody.getMessage();
                } catch (Exception e) {
                    String readError = "Error reading errorBody from response";
                    Log.e("UsersService", readError);
                    Timber.e(e, readError);
                    message = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                Timber.e("Server responded with error. Code: " + code + " message: " + message);
                HttpResponseException httpResponseException = new HttpResponseException(message);
                String details = "Message: " + message + " Request: " + result.response().raw().request().toString();
                // Here the parsed code goes only into the Crashlytics details, so subscribers see
                // just the message.
                if (errorBody != null) {
                    details = details + "ErrorBodyCode: " + errorBody.getCode();
                    if (errorBody.getDebug() != null && errorBody.getDebug().getMessage() != null) {
                        details = details + " Debug Message: " + errorBody.getDebug().getMessage();
                    }
                }
                Crashlytics.logException(new HttpResponseException(details));
                observable = Observable.error(httpResponseException);
            }
        }
        return observable;
    }
}
