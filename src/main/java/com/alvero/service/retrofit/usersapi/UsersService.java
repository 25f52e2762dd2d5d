/*
 * Gives the app typed access to the user account endpoints: each request method calls UsersApi,
 * attaches a doOnError action, then composes UsersResultTransformer, so subscribers receive a
 * Response on success and a typed exception otherwise. handleResult does the mapping: transport
 * failures become no-internet, server-down or general exceptions, and non-2xx replies become
 * response exceptions built from the parsed error body. An unauthorized message starts a session
 * restore through the SessionManager singleton, and the refresh-failure message becomes
 * HttpRefreshResponseException. shouldRetry picks which exceptions RetryWithBackoff resubscribes
 * for.
 */
package com.alvero.service.retrofit.usersapi;

import android.util.Log;

import com.alvero.model.Constants;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.ordermodels.ErrorBody;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.BraintreeToken;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.ResetUserPasswordBody;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginRefresh;
import com.alvero.service.retrofit.RetrofitClient;
import com.alvero.service.retrofit.ordersapi.OrdersClient;
import com.alvero.utility.HttpGeneralErrorException;
import com.alvero.utility.HttpNoInternetConnectionException;
import com.alvero.utility.HttpRefreshResponseException;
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
import retrofit2.http.Body;

import rx.Observable;
import timber.log.Timber;

public class UsersService {

    private static final String LOG_TAG = OrdersClient.class.toString();
    /**
     * Public, so other code can call UsersApi directly and bypass the error mapping below.
     */
    public UsersApi usersApi;
    /**
     * Kept so handleResult can build the ErrorBody converter.
     */
    private Retrofit retrofit;

    /**
     * Uses Constants.API_BASE_URL_ORDER; the String constructor does the same setup against any
     * base URL.
     */
    protected UsersService() {
        RetrofitClient retrofitClient = new RetrofitClient(Constants.API_BASE_URL_ORDER);
        this.retrofit = retrofitClient.retrofit;
        usersApi = retrofitClient.createService(UsersApi.class);
    }

    protected UsersService(String url) {
        RetrofitClient retrofitClient = new RetrofitClient(url);
        this.retrofit = retrofitClient.retrofit;
        usersApi = retrofitClient.createService(UsersApi.class);
    }

    /**
     * Each request method below has this shape: the doOnError action sits upstream of compose, so
     * errors created later in handleResult never reach it.
     */
    public final Observable<Response<Card>> updateCard(String accessToken, String userId, String cardId, Card card) {
        return usersApi.updateCard(accessToken, userId, cardId, card)
                .doOnError(new DiscardUpdateCardErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Card>> createCard(String accessToken, String userId, NewCard newCard) {
        return usersApi.createCard(accessToken, userId, newCard)
                .doOnError(new DiscardCreateCardErrorAction(this))
                .compose(this.responseTransformer());
    }

    /**
     * DeleteCardAction, like DeleteAddressAction, DeletePhoneAction and CreatePhoneAction,
     * receives the error without acting on it.
     */
    public final Observable<Response<Void>> deleteCard(String accessToken, String userId, String paymentToken) {
        return usersApi.deleteCard(accessToken, userId, paymentToken)
                .doOnError(new DeleteCardAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<User>> updateUser(String accessToken, String userId, UpdatedUser updatedUser) {
        return usersApi.updateUser(accessToken, userId, updatedUser)
                .doOnError(new DiscardUpdateUserErrorAction(this))
                .compose(this.responseTransformer());
    }

    /**
     * Sends no Authorization header; only the refresh body goes to the server.
     */
    public final Observable<Response<User>> loginUserRefresh(UserLoginRefresh userLoginRefresh) {
        return usersApi.loginUserRefresh(userLoginRefresh)
                .doOnError(new DiscardLoginUserRefreshErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Address>> createAddress(String accessToken, String userId, NewAddress newAddress) {
        return usersApi.createAddress(accessToken, userId, newAddress)
                .doOnError(new CreateAddressAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Address>> updateAddress(String accessToken, String userId, String addressId, NewAddress newAddress) {
        return usersApi.updateAddress(accessToken, userId, addressId, newAddress)
                .doOnError(new DiscardUpdateAddressErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Void>> deleteAddress(String accessToken, String userId, String addressId) {
        return usersApi.deleteAddress(accessToken, userId, addressId)
                .doOnError(new DeleteAddressAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Phone>> createPhone(String accessToken, String userId, NewPhone newPhone) {
        return usersApi.createPhone(accessToken, userId, newPhone)
                .doOnError(new CreatePhoneAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Phone>> updatePhone(String accessToken, String userId, String phoneId, NewPhone newPhone) {
        return usersApi.updatePhone(accessToken, userId, phoneId, newPhone)
                .doOnError(new DiscardUpdatePhoneErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Void>> deletePhone(String accessToken, String userId, String phoneId) {
        return usersApi.deletePhone(accessToken, userId, phoneId)
                .doOnError(new DeletePhoneAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<Void>> deleteIdentity(String accessToken, String userId, String identityId) {
        return usersApi.deleteIdentity(accessToken, userId, identityId)
                .doOnError(new DiscardDeleteIdentityErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<BraintreeToken>> getBraintreeToken(String accessToken) {
        return this.usersApi.getBraintreeToken(accessToken)
                .doOnError(new DiscardGetBraintreeTokenErrorAction(this))
                .compose(this.responseTransformer());
    }

    /**
     * Package-private, unlike its neighbours, so only classes in this package can exchange client
     * credentials through the service.
     */
    final Observable<Response<OldAccessCredential>> getAccessTokenFromCred(ClientCredBody clientCredBody) {
        return this.usersApi.getAccessTokenFromCred(clientCredBody)
                .doOnError(new DiscardGetAccessTokenFromCredErrorAction(this))
                .compose(this.responseTransformer());
    }

    public Observable<Response<Void>> resetUserPassword(@Body ResetUserPasswordBody resetUserPasswordBody) {
        return this.usersApi.resetUserPassword(resetUserPasswordBody)
                .doOnError(new DiscardResetUserPasswordErrorAction(this))
                .compose(this.responseTransformer());
    }

    public final Observable<Response<List<Collection>>> getUserCollections(String accessToken, String userId) {
        return this.usersApi.getUserCollections(accessToken, userId)
                .doOnError(new DiscardGetUserCollectionsErrorAction(this))
                .compose(this.responseTransformer());
    }

    /**
     * A new transformer per call; the generic types are unchecked because UsersResultTransformer
     * uses raw types.
     */
    public final <T> Observable.Transformer<Result<T>, Response<T>> responseTransformer() {
        return new UsersResultTransformer(this);
    }

    /**
     * Maps one Result to a one-item Observable: the Response for a 2xx reply, otherwise an error
     * Observable; it may also start a session restore on the way.
     */
    final Observable handleResult(Result result) {
        // Default for the success path; each failure branch replaces it, and on a transport error
        // response() is null, so the placeholder is not emitted.
        Observable<Response> observable = Observable.just(result.response());
        if (result.isError()) {
            // Reported before classification, so a failure that shouldRetry accepts is reported
            // once per attempt.
            com.crashlytics.android.Crashlytics.logException(
                    new HttpResponseException(
                            "Message: " + result.error().getMessage()
                    )
            );
            Throwable t = result.error();
            if (t instanceof IOException) {
                Log.e("UsersService", "Retrofit connection error.");
                Timber.e(t, "Retrofit connection error.");
                // ConnectException gives HttpNoInternetConnectionException, SocketTimeoutException
                // gives HttpServerDownException, and any other IOException also gives no-internet;
                // shouldRetry accepts both.
                observable = (t instanceof ConnectException)
                        ? Observable.error(new HttpNoInternetConnectionException())
                        : ((t instanceof SocketTimeoutException)
                        ? Observable.error(new HttpServerDownException())
                        : Observable.error(new HttpNoInternetConnectionException()));
            } else {
                Log.e("UsersService", "Retrofit general error - fatal.");
                Timber.e(t, "Retrofit general error - fatal.");
                // Any failure other than IOException becomes HttpGeneralErrorException wrapping
                // the original, which shouldRetry rejects.
                observable = Observable.error(new HttpGeneralErrorException(result.error()));
            }
        } else {
            Response response = result.response();
            // Only codes outside 200-299 take this branch.
            if (!response.isSuccessful()) {
                Exception httpResponseException;
                int code = response.code();
                Converter converter =
                        this.retrofit.responseBodyConverter(ErrorBody.class, new Annotation[0]);
                String errorMessage = null;
                ErrorBody errorBody = null;
                try {
                    // If conversion throws, or returns null so getMessage throws, the catch sets
                    // the fallback message and errorBody stays null.
                    errorBody = (ErrorBody) converter.convert(response.errorBody());
                    errorMessage = errorBody.getMessage();
                } catch (Exception e) {
                    Timber.e(e, "Error reading errorBody from response");
                    errorMessage = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                // A body that parsed without a message also gets the fallback, so errorMessage is
                // non-null from here on.
                if (errorMessage == null) {
                    errorMessage = "\ud83e\udd15 I'm having a hard time understanding the request, sorry.";
                }
                // Case-sensitive substring match. With a stored credential, restoreSession is
                // called with its user id, a null second argument and its refresh token, and the
                // subscriber still gets an error, with a note appended asking to retry; without a
                // credential the message is unchanged.
                if (errorMessage.contains("You are not authorized to do this!")) {
                    WTRAccessCredential wtrAccessCredential = SessionManager.getInstance().getUserCredential();
                    if (wtrAccessCredential != null) {
                        SessionManager.getInstance().restoreSession(wtrAccessCredential.userId, null, wtrAccessCredential.refreshToken);
                        errorMessage = errorMessage + "Please give it a few seconds and try again.";
                    }
                }
                Timber.e("Server responded with error. Code: " + code + " message: " + errorMessage);
                // Exact match only. A body message equal to this text becomes
                // HttpRefreshResponseException, which shouldRetry accepts, so the call is retried;
                // the same text with anything appended becomes a plain HttpResponseException and
                // ends the stream.
                if (errorMessage.equals("We were unable to refresh your login. Please try again.")) {
                    httpResponseException = new HttpRefreshResponseException(errorMessage);
                    // Both exception kinds copy the body's debug message into responseBody when a
                    // debug object exists; that message may itself be null.
                    if (!(errorBody == null || errorBody.getDebug() == null)) {
                        ((HttpRefreshResponseException) httpResponseException).responseBody = errorBody.getDebug().getMessage();
                    }
                } else {
                    httpResponseException = new HttpResponseException(errorMessage);
                    if (!(errorBody == null || errorBody.getDebug() == null)) {
                        ((HttpResponseException) httpResponseException).responseBody = errorBody.getDebug().getMessage();
                    }
                }
                // The Crashlytics record adds the request line, the body's code and a non-null
                // debug message; subscribers see only errorMessage.
                String loggableMessage = "Message: " + errorMessage + " Request: " + result.response().raw().request().toString();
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
     * True for no-internet, server-down and refresh failures, so RetryWithBackoff resubscribes for
     * those; general errors and other response errors end the stream. It logs on every call, even
     * when it returns false.
     */
    static final Boolean shouldRetry(Throwable t) {
        Log.e("UsersService", "Retrying request");
        return (t instanceof HttpNoInternetConnectionException) || (t instanceof HttpServerDownException) || (t instanceof HttpRefreshResponseException);
    }
}
