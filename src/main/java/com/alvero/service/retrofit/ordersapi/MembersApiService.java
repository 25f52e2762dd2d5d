/*
 * Wraps each MembersApi call in a common pipeline for the orders base URL. Every public method
 * builds the Retrofit Observable, attaches its own doOnError action, then composes
 * MembersResponseTransformer. That transformer flatMaps each Result through handleResult and
 * retries through RetryWithBackoff, with shouldRetry as the test. handleResult turns transport
 * failures into no-internet, server-down or general exceptions and non-2xx replies into an
 * HttpResponseException carrying the parsed server message. It logs details to Logcat, Timber and
 * Crashlytics, and lets 2xx Responses through untouched.
 */
package com.alvero.service.retrofit.ordersapi;

import android.util.Log;

import com.alvero.model.Constants;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.ordermodels.MultiItemDeleteBody;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.PaymentTokenBody;
import com.alvero.model.ordermodels.SendReceiptSubmission;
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

public class MembersApiService {
    private static final String TAG = MembersApiService.class.toString();
    /**
     * Kept beside api because handleResult needs the same converters to parse error bodies.
     */
    private Retrofit retrofit;
    private MembersApi api;

    /**
     * Both the proxy and the error-body converters come from this one client built for the orders
     * base URL.
     */
    protected MembersApiService() {
        RetrofitClient client = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        retrofit = client.retrofit;
        api = client.createService(MembersApi.class);
    }

    /**
     * Emits the full Response so callers read the updated Order from body(). If RetryWithBackoff
     * resubscribes, the POST is sent again with the same list.
     */
    public final Observable<Response<Order>> addItems(
            String token,
            String orderId,
            String memberId,
            List<NewOrderItem> items) {
        return this.api.addItemsToMemberOrder(token, orderId, memberId, items)
                .doOnError(new AddItemsCallback(this))
                .compose(resultTransformer());
    }

    /**
     * Response<Void>: a successful reply carries no body, so callers act on success alone.
     */
    public final Observable<Response<Void>> deleteItem(
            String token,
            String orderId,
            String memberId,
            String memberItemId) {
        return this.api.deleteItemFromMember(token, orderId, memberId, memberItemId)
                .doOnError(new DeleteItemCallback(this))
                .compose(resultTransformer());
    }

    /**
     * The item ids travel in the DELETE request body, and the reply is the updated Order.
     */
    public final Observable<Response<Order>> deleteMultipleItems(
            String token,
            String orderId,
            String memberId,
            MultiItemDeleteBody body) {
        return this.api.deleteMultipleItemsFromMember(token, orderId, memberId, body)
                .doOnError(new DeleteMultipleItemsCallback(this))
                .compose(resultTransformer());
    }

    public final Observable<Response<Order>> submitMemberOrder(
            String token,
            String orderId,
            String memberId,
            NewMemberSubmission submission) {
        return this.api.submitMemberOrder(token, orderId, memberId, submission)
                .doOnError(new SubmitMemberOrderCallback(this))
                .compose(resultTransformer());
    }

    public final Observable<Response<Order>> updatePaymentToken(
            String token,
            String orderId,
            String memberId,
            PaymentTokenBody body) {
        return this.api.updateMemberPaymentToken(token, orderId, memberId, body)
                .doOnError(new UpdatePaymentTokenCallback(this))
                .compose(resultTransformer());
    }

    public final Observable<Response<Order>> updateMemberItem(
            String token,
            String orderId,
            String memberId,
            String memberItemId,
            NewOrderItem body) {
        return this.api.updateOrderMemberItem(token, orderId, memberId, memberItemId, body)
                .doOnError(new UpdateMemberItemCallback(this))
                .compose(resultTransformer());
    }

    /**
     * Like deleteItem, success yields a Response with no body.
     */
    public final Observable<Response<Void>> sendReceipt(
            String token,
            String orderId,
            String memberId,
            SendReceiptSubmission body) {
            return this.api.sendReceipt(token, orderId, memberId, body)
                    .doOnError(new SendReceiptCallback(this))
                    .compose(resultTransformer());
    }

    /**
     * A new raw transformer per call; the generic types rest on this unchecked conversion.
     */
    private <T> Observable.Transformer<Result<T>, Response<T>> resultTransformer() {
        return new MembersResponseTransformer(this);
    }

    /**
     * Returns a one-item Observable of the Response for 2xx replies, otherwise an error
     * Observable. Example: a SocketTimeoutException yields HttpServerDownException, which
     * shouldRetry accepts. A 400 reply whose body parses yields HttpResponseException with that
     * body's message, which shouldRetry rejects.
     */
    final Observable handleResult(Result result) {
        // Needed only for the success path; every error branch replaces it, and response() is null
        // when isError() is true.
        Observable resultObservable = Observable.just(result.response());

        if (result.isError()) {
            // Log error to Crashlytics
            com.crashlytics.android.Crashlytics.logException(new HttpResponseException("Message: " + result.error().getMessage()));

            Throwable error = result.error();
            // Any IOException other than connect or timeout is also reported as no connection, so
            // it stays retryable.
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
            // Successful 2xx replies skip this block and keep the default.
            if (!response.isSuccessful()) {
                statusCode = response.code();

                String retMessage;

                Converter<ResponseBody, ErrorBody> errorBodyConverter = retrofit
                        .responseBodyConverter(ErrorBody.class, new Annotation[0]);

                // Stays null if convert throws or returns null, which later skips the code and
                // debug details.
                ErrorBody errorBody = null;
                try {
                    errorBody = errorBodyConverter.convert(response.errorBody());

                    // A null ErrorBody throws here, and the broad catch swaps in the fallback
                    // text.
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
                // Only Crashlytics sees the request line and the ErrorBody code and debug message;
                // the emitted exception holds the plain message.
                String logErrorMessage = "Message: " + retMessage + " Request: " + result.response().raw().request().toString();

                if (errorBody != null) {
                    logErrorMessage = logErrorMessage + "ErrorBodyCode: " + errorBody.getCode();
                    if (errorBody.getDebug() != null && errorBody.getDebug().getMessage() != null) {
                        logErrorMessage = logErrorMessage + " Debug Message: " + errorBody.getDebug().getMessage();
                    }
                }

                // Log error to Crashlytics
                com.crashlytics.android.Crashlytics.logException(new HttpResponseException(logErrorMessage));

                // Replaces the default, so a non-2xx reply never reaches subscribers as a
                // Response.
                resultObservable = Observable.error(e);
            }
        }

        return resultObservable;
    }

    /**
     * True only for the network exception types that handleResult creates from IOExceptions; HTTP
     * error statuses and general errors are not approved.
     */
    final static Boolean shouldRetry(Throwable throwable) {

        Log.e("UsersService", "Retrying request");
                return throwable instanceof HttpNoInternetConnectionException
                        || throwable instanceof HttpServerDownException;
            }
}
