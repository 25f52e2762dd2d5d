/*
 * Gives the app one entry point for order endpoints that manages the token itself. Each request
 * method reloads the stored credential from SessionManager. With a credential present, it builds
 * the Bearer header and forwards to OrdersClient or MembersApiService. Without one, it refreshes
 * the login first and then forwards, and while a refresh is already pending it returns an error
 * Observable instead. The single shared instance is created lazily by getInstance; its public
 * orderItemsApi, orderExtrasApi and bearerToken are also used by small Func1 classes that issue
 * requests on its behalf.
 */
package com.alvero.service.retrofit.ordersapi;

import android.content.Context;

import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.PaymentTokenBody;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginRefresh;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class OrdersService {
    
    /**
     * Lazily created by getInstance and never replaced once set.
     */
    private static OrdersService instance;
    private OrdersClient ordersClient;
    /**
     * Snapshot from the last loadCredential; null means SessionManager had no valid credential at
     * that moment. It is public and rewritten on every request, so reading it elsewhere gives
     * whatever the latest call loaded.
     */
    public WTRAccessCredential credential;
    /**
     * Public because MultiItemDeleteAction and SendReceiptAction call it directly through their
     * owner.
     */
    public MembersApiService orderItemsApi;
    /**
     * Public because OrdersApiTokenCall calls it directly to fetch a Firebase token.
     */
    public FirebaseTokenService orderExtrasApi;
    /**
     * Cached at construction, but the refresh checks in the request methods call
     * SessionManager.getInstance() again instead of using this field.
     */
    private SessionManager userSessionManager;
    public Context context;

    /**
     * Each dependency is built here once; the Context kept is the one passed on the first
     * getInstance call.
     */
    private OrdersService(Context context) {
        ordersClient = new OrdersClient();
        orderItemsApi = new MembersApiService();
        orderExtrasApi = new FirebaseTokenService();
        userSessionManager = SessionManager.getInstance();
        this.context = context;
    }

    public static OrdersService getInstance(Context context) {
        // Synchronizing on the class makes the null check and the creation one step, so concurrent
        // first calls share one instance. The context passed on any later call is ignored.
        synchronized (OrdersService.class) {
            if (instance == null) {
                instance = new OrdersService(context);
            }
            return instance;
        }
    }

    /**
     * Runs at the start of each request method and again inside bearerToken, so the credential is
     * re-read right before each header is built.
     */
    public final void loadCredential() {
        credential = userSessionManager.getValidUserCredential();
    }

    /**
     * Reloads credential first, so a token saved by a session refresh is used; with none it throws
     * NullPointerException. Example: access token "abc" yields "Bearer abc".
     */
    public final String bearerToken() {
        loadCredential();
        return "Bearer " + credential.accessToken;
    }

    public final Observable<Response<Invitation>> getInvitation(String groupCode) {
        loadCredential();
        // In this branch bearerToken runs immediately, so the header is fixed when the Observable
        // is built, not when it is subscribed.
        if (credential != null) {
            return ordersClient.getInvitation(bearerToken(), groupCode);
        } else if (!SessionManager.getInstance().refreshPending) {
            // No valid credential: refresh the session first, then run the call
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.getInvitation(bearerToken(), groupCode));
        }
        // Reached when there is no credential and a refresh is already pending. The call is not
        // queued behind that refresh; it fails at once with a generic message.
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));

    }

    public final Observable<Response<Order>> createOrder(NewOrder newOrder) {
        loadCredential();
        if (credential != null) {
            return ordersClient.createOrder(bearerToken(), newOrder);
        } else if (!SessionManager.getInstance().refreshPending) {
            // The lambda ignores the refresh response and rebuilds the header with bearerToken,
            // once for each item the refresh emits. If the refresh left no credential, the
            // NullPointerException from bearerToken reaches the subscriber as onError, because
            // RxJava routes exceptions thrown in flatMap functions there.
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.createOrder(bearerToken(), newOrder));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<List<Order>>> getUserOrders(String
                                                                    userId, Integer limit, Integer page) {
        loadCredential();
        if (credential != null) {
            return ordersClient.getUserOrders(bearerToken(), userId, limit, page);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.getUserOrders(bearerToken(), userId, limit, page));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> fetchOrder(String orderId, String
            userId) {
        loadCredential();
        if (credential != null) {
            return ordersClient.deleteMemberFromOrder(bearerToken(), orderId, userId);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.deleteMemberFromOrder(bearerToken(), orderId, userId));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Void>> getRestaurantPauseAvailability(String restaurantId) {
        loadCredential();
        if (credential != null) {
            // Response<Void>: success is signalled by the status alone.
            return ordersClient.getRestaurantPauseAvailability(bearerToken(), restaurantId);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.getRestaurantPauseAvailability(bearerToken(), restaurantId));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> addMemberToOrder(String orderId, NewMemberOrder
            newMemberOrder) {
        loadCredential();
        if (credential != null) {
            return ordersClient.addMemberToOrder(bearerToken(), orderId, newMemberOrder);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.addMemberToOrder(bearerToken(), orderId, newMemberOrder));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> cancelOrder(String orderId, NewCancellation
            newCancellation) {
        loadCredential();
        if (credential != null) {
            return ordersClient.cancelOrder(bearerToken(), orderId, newCancellation);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.cancelOrder(bearerToken(), orderId, newCancellation));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> createGroup(String orderId, NewGroup newGroup) {
        loadCredential();
        if (credential != null) {
            return ordersClient.createGroup(bearerToken(), orderId, newGroup);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.createGroup(bearerToken(), orderId, newGroup));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> submitOrder(String orderId, NewSubmission
            newSubmission) {
        loadCredential();
        if (credential != null) {
            return ordersClient.submitOrder(bearerToken(), orderId, newSubmission);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> ordersClient.submitOrder(bearerToken(), orderId, newSubmission));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> addMemberSubmission(String orderId, String memberId,
                                                            NewMemberSubmission newMemberSubmission) {
        loadCredential();
        if (credential != null) {
            // Goes to orderItemsApi directly rather than through OrdersClient, so OrdersClient's
            // error mapping and retry do not apply to this call or to the other orderItemsApi
            // calls below.
            return orderItemsApi.submitMemberOrder(bearerToken(), orderId, memberId, newMemberSubmission);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> orderItemsApi.submitMemberOrder(bearerToken(), orderId, memberId, newMemberSubmission));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> addOrderItems(String orderId, String memberId, List<NewOrderItem> newOrderItems) {
        loadCredential();
        if (credential != null) {
            // The whole list is passed through as given in a single call.
            return orderItemsApi.addItems(bearerToken(), orderId, memberId, newOrderItems);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> orderItemsApi.addItems(bearerToken(), orderId, memberId, newOrderItems));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> addOrderItem(final String orderId, final String memberId, String itemId, NewOrderItem updatedNewOrderItem) {
        loadCredential();
        if (credential != null) {
            return orderItemsApi.updateMemberItem(bearerToken(), orderId, memberId, itemId, updatedNewOrderItem);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> orderItemsApi.updateMemberItem(bearerToken(), orderId, memberId, itemId, updatedNewOrderItem));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    /**
     * Static and independent of loadCredential: it reads SessionManager's stored credential
     * through getUserCredential, a different getter from the one loadCredential uses, and sends
     * only its refresh token.
     */
    public static Observable<Response<User>> refreshUserSession() {
        UserLoginRefresh refresh;

        // With no stored credential there is no refresh token, so callers get an error Observable
        // and the request they would flatMap after it never runs.
        if (SessionManager.getInstance().getUserCredential() != null) {
            refresh = new UserLoginRefresh();
            refresh.setRefreshToken(SessionManager.getInstance().getUserCredential().refreshToken);
            // The request methods flatMap over this Observable, so each item it emits triggers the
            // follow-up request.
            return SessionManager.getInstance().refreshLogin(refresh);
        }

        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Order>> payOrder(String orderId, String memberId, PaymentTokenBody paymentTokenBody) {

        loadCredential();
        if (credential != null) {
            // Sends paymentTokenBody for this member of the order, outside OrdersClient's error
            // handling.
            return orderItemsApi.updatePaymentToken(bearerToken(), orderId, memberId, paymentTokenBody);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> orderItemsApi.updatePaymentToken(bearerToken(), orderId, memberId, paymentTokenBody));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }

    public final Observable<Response<Void>> deleteOrderItem(String orderId, String memberId, String itemId) {
        loadCredential();
        if (credential != null) {
            // Response<Void>: callers learn the outcome from the status only.
            return orderItemsApi.deleteItem(bearerToken(), orderId, memberId, itemId);
        } else if (!SessionManager.getInstance().refreshPending) {
            return refreshUserSession().flatMap((Func1) __ -> orderItemsApi.deleteItem(bearerToken(), orderId, memberId, itemId));
        }
        return Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
    }
}
