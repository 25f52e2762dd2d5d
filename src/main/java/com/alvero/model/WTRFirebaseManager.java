/*
 * Keeps one shared manager that signs in to Firebase with a custom token from the orders API and
 * then reads or watches Realtime Database paths built from getFirebaseBaseUrl. Each public query
 * calls authenticate first and attaches its database listener only in the success callback.
 * authenticate reports success at once when a Firebase user already exists, unless a logged-in app
 * user has not yet been authorized with a user token. Shared state includes the static
 * FirebaseAuth, the authorized and observing flags, the pause-monitoring reference with its
 * listener list, and the last pause data read.
 */
package com.alvero.model;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.alvero.model.orderfirebasemodels.FirebaseActiveOrderLookup;
import com.alvero.model.orderfirebasemodels.FirebaseRestaurantPaused;
import com.alvero.model.ordermodels.FirebaseTokenBody;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.ordersapi.OrdersApiTokenCall;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.HttpResponseException;
import com.alvero.utility.ErrorToaster;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Wrapper for firebase authentication
 */
public class WTRFirebaseManager {

    public static final String TAG = WTRFirebaseManager.class.getSimpleName();
    private static WTRFirebaseManager sInstance;
    /**
     * Obtained once when the class loads and shared by every call.
     */
    private static FirebaseAuth sFireBaseAuth = FirebaseAuth.getInstance();
    private Context mContext;
    /**
     * Set true only after a sign-in made with a non-"default" credential; while it is false,
     * authenticate with useLatestValidToken and a logged-in user signs out and fetches a fresh
     * token.
     */
    private boolean mIsUserAuthorized = false;
    private String mCustomToken;
    /**
     * Created with the no-argument constructor, so timeouts run on the looper of the thread that
     * first builds the manager.
     */
    private Handler mTimeoutHandler;
    private FirebaseRestaurantPaused mFirebaseRestaurantPaused;

    private DatabaseReference mFirebase;
    /**
     * Holds the listeners attached to mFirebase by startMonitoringForPauses so that clearListeners
     * can detach them.
     */
    private List<ValueEventListener> mFirebaseEventListeners = new ArrayList<>();
    /**
     * Set true just before the auth state listener is attached and never cleared here, so later
     * authenticate calls skip adding another.
     */
    private volatile boolean mObservingAuthData;

    public interface AuthCompletionHandler {
        void onAuthSuccess(FirebaseAuth authObject);

        void onAuthFailure(Exception e);
    }

    /**
     * In fetchOrderInfo, childKey carries the full database URL that was read.
     */
    public interface SnapshotCompletionHandler {
        void onSuccess(String childKey, DataSnapshot dataSnapshot);
        void onFailure(Exception e);
    }

    public interface FindActiveOrderCompletionHandler {
        void onSuccess(DataSnapshot dataSnapshot);
        void onFailure(Exception e);
    }

    public interface ReserveGroupCodeCompletionHandler {
        void onSuccess(String displayCode, String groupCode);
        void onFaliure(Exception e);
    }

    public interface IsPausedCompletionHandler {
        void onSuccess(FirebaseRestaurantPaused firebaseRestaurantPaused);

        void onFailure(Exception e);
    }

    public interface BooleanValueCompletionHandler {
        void onSuccess(boolean value);

        void onFailure(Exception e);
    }

    private WTRFirebaseManager(Context context)
    {
        mContext = context;
        mTimeoutHandler = new Handler();
    }


    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * later are ignored.
     */
    public static WTRFirebaseManager getSharedManager(Context context)
    {
        synchronized (WTRFirebaseManager.class)
        {
            if (sInstance == null)
            {
                sInstance = new WTRFirebaseManager(context);
            }

            return sInstance;
        }
    }

    public boolean isObservingAuthData() {
        return mObservingAuthData;
    }

    public String getCustomToken() {
        return mCustomToken;
    }

    public void setCustomToken(String token) {
        mCustomToken = token;
    }

    public FirebaseRestaurantPaused getFirebaseRestaurantPaused() {
        return mFirebaseRestaurantPaused;
    }

    public void signOut() {
        sFireBaseAuth.signOut();
    }

    public void setFirebaseRestaurantPaused(FirebaseRestaurantPaused firebaseRestaurantPaused) {
        this.mFirebaseRestaurantPaused = firebaseRestaurantPaused;
    }



    /**
     * Signs in, or confirms an existing sign-in, and reports through the handler, which may be
     * null. useLatestValidToken chooses the user credential and a token fetched with the orders
     * service's own bearer token; otherwise the access credential's token is sent directly. The
     * firebase argument is used only by the auth state listener to renew the token when Firebase
     * signs the user out.
     */
    public void authenticate(final DatabaseReference firebase, final AuthCompletionHandler authCompletionHandler, boolean useLatestValidToken) {

        boolean refreshSession = false;
        // Forces a new token when an app user is logged in but the current Firebase sign-in was
        // not made with a user credential.
        if(useLatestValidToken && SessionManager.getInstance().currentUser != null && !mIsUserAuthorized){
            sFireBaseAuth.signOut();
            refreshSession = true;
        }

        // Already Successfully Authenticated!
        if ((sFireBaseAuth.getCurrentUser() != null) && !refreshSession) {

            if (!isObservingAuthData()) {
                // Attach Refresh Auth Listener
                mObservingAuthData = true;
                // When Firebase reports no current user, the token is renewed with the latest user
                // credential and no handler.
                FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                        if (firebaseAuth.getCurrentUser() == null) {
                            renewCustomToken(firebase);
                        }
                    }
                };
                sFireBaseAuth.addAuthStateListener(authStateListener);
            }

            if (authCompletionHandler != null) authCompletionHandler.onAuthSuccess(sFireBaseAuth);
            return;
        }

        final WTRAccessCredential credential;


        if (useLatestValidToken) {
            credential = SessionManager.getInstance().getUserCredential();
        } else {
            credential = SessionManager.getInstance().getAccessCredential();
        }

        if (credential != null) {

            OrdersService ordersService = OrdersService.getInstance(mContext);
            ordersService.loadCredential();


            Observable<Response<FirebaseTokenBody>> firebaseTokenCall = null;
            if(useLatestValidToken) {
                if(ordersService.credential != null) {
                    firebaseTokenCall = ordersService.orderExtrasApi.fetchFirebaseToken(ordersService.bearerToken());
                }else{
                    // With no loaded credential, the session is refreshed first and the token
                    // fetched afterwards; if a refresh is already pending, the call fails at once
                    // instead of starting a second one.
                    if(!SessionManager.getInstance().refreshPending) {
                        firebaseTokenCall = OrdersService.refreshUserSession().flatMap(new OrdersApiTokenCall(ordersService));
                    }else{
                        firebaseTokenCall = Observable.error(new Throwable("Uh oh, something went wrong. Please try again. If this happens again, please logout and back in."));
                    }

                }
            }else{
                // Without the latest token, the access credential picked above is sent as the
                // bearer.
                firebaseTokenCall = ordersService.orderExtrasApi.fetchFirebaseToken("Bearer "+credential.accessToken);
            }

            // The network call runs on a new thread and its results arrive on the main thread, so
            // the sign-in and every handler callback start there.
            Observable<Response<FirebaseTokenBody>> scheduledTokenCall = firebaseTokenCall.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            scheduledTokenCall.subscribe(new Subscriber<Response<FirebaseTokenBody>>() {
                        @Override
                        public final void onError(Throwable e) {
                            // Failed to get refresh token!
                            ErrorToaster.getInstance().showError(mContext, new Throwable("It seems like we couldn't get your order status. Please check your interent connection and try again."));
                            if (authCompletionHandler != null)
                                authCompletionHandler.onAuthFailure(new Exception("Failed to get Refresh Token"));
                        }

                        @Override
                        public final void onNext(Response<FirebaseTokenBody> firebaseTokenBody) {
                            // The token is stored before sign-in so getCustomToken returns the one
                            // just used.
                            setCustomToken(firebaseTokenBody.body().getFirebaseToken());
                            // Use Firebase Token to SignIn!
                            FirebaseAuth auth = sFireBaseAuth;
                            String customToken = getCustomToken();
                            auth.signInWithCustomToken(customToken).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {

                                    // Check if we need to reauthorize
                                    if (credential.type.equals("default")) mIsUserAuthorized = false;
                                    else mIsUserAuthorized = true;

                                    Log.e("AuthResult", authResult.getUser().getUid());

                                    if (!isObservingAuthData()) {
                                        // Attach Refresh Auth Listener
                                        mObservingAuthData = true;
                                        FirebaseAuth.AuthStateListener authStateListener = new FirebaseAuth.AuthStateListener() {
                                            @Override
                                            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                                                if (firebaseAuth.getCurrentUser() == null) {
                                                    renewCustomToken(firebase);
                                                }
                                            }
                                        };
                                        sFireBaseAuth.addAuthStateListener(authStateListener);
                                    }


                                    if (authCompletionHandler != null)
                                        authCompletionHandler.onAuthSuccess(sFireBaseAuth);
                                }})
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                    Log.e(TAG, "Unable to authenticate with Firebase: " + e.getMessage());
                                    if (authCompletionHandler != null)
                                        authCompletionHandler.onAuthFailure(e);


                                }});

                        }

                        @Override
                        public final void onCompleted() {
                        }});



        } else {
            // All Fail States: Credentials are missing!
            Crashlytics.logException(new HttpResponseException("No Valid Access Credential"));
            Log.e(TAG, "Cannot authenticate with Firebase (no available access credentials)");
            if (authCompletionHandler != null)
                authCompletionHandler.onAuthFailure(new Exception("No Valid Access Credential"));
        }
    }

    /**
     * Detaches every pause listener from the current reference and drops the cached pause data;
     * the list is emptied even when no reference is set.
     */
    public void clearListeners() {
        Log.e("Firebase", "clear listeners");

        if(mFirebase!=null){
            for(ValueEventListener listener : mFirebaseEventListeners) {
                mFirebase.removeEventListener(listener);
            }
            mFirebase = null;
        }
        mFirebaseEventListeners.clear();
        mFirebaseRestaurantPaused = null;
    }

    /**
     * Replaces any earlier monitoring with a persistent listener on
     * restaurant_settings/<id>/pauses, for example base + "restaurant_settings/42/pauses". It
     * authenticates with the access credential, and each change that has data overwrites
     * mFirebaseRestaurantPaused. Deleted data, auth failure and cancellation leave the cached
     * value as it is.
     */
    public void startMonitoringForPauses(long restaurantId)
    {
        // clear existing listeners (just in case)
        clearListeners();

        String firebaseURL = getFirebaseBaseUrl() + "restaurant_settings/" + restaurantId + "/pauses";
        mFirebase = FirebaseDatabase.getInstance().getReferenceFromUrl(firebaseURL);

        authenticate(mFirebase, new AuthCompletionHandler() {
            @Override
            public void onAuthSuccess(FirebaseAuth authObject) {

                ValueEventListener valueEventListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            FirebaseRestaurantPaused flagData = dataSnapshot.getValue(FirebaseRestaurantPaused.class);
                            mFirebaseRestaurantPaused = flagData;
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                    }

                };
                // Reads mFirebase when authentication completes, not when this method was called.
                // clearListeners may have reset it by then.
                if (mFirebase == null) return;
                mFirebase.addValueEventListener(valueEventListener);
                // Recording the listener lets clearListeners remove it later.
                mFirebaseEventListeners.add(valueEventListener);

            }

            @Override
            public void onAuthFailure(Exception e) {

            }

        }, false);
    }


    /**
     * Reads the pause data once and reports it, or null when none exists, or a failure. The
     * timeout, the data read, a cancellation and an auth failure race to flip answered; only the
     * first one reports, so the handler hears exactly once. Each reporting path also cancels this
     * call's timeout.
     */
    public void checkIfRestaurantIsAcceptingOrders(long restaurantId, final IsPausedCompletionHandler handler)
    {
        String firebaseURL = getFirebaseBaseUrl() + "restaurant_settings/" + restaurantId + "/pauses";
        final DatabaseReference firebase = FirebaseDatabase.getInstance().getReferenceFromUrl(firebaseURL);
        // A fresh token object per call lets removeCallbacksAndMessages cancel this call's timeout
        // without touching others queued on the shared handler.
        final Object timeoutToken = new Object();
        final AtomicBoolean answered = new AtomicBoolean(false);
        // Fail if no answer arrives within 10 seconds
        mTimeoutHandler.postAtTime(new Runnable()
                             {
                                 @Override
                                 public void run() {
                                     // Reports only if no answer has been given yet.
                                     if (handler != null && answered.compareAndSet(false, true)) {
                                         HttpResponseException e = new HttpResponseException("Connection Timed Out");
                                         handler.onFailure(e);
                                     }
                                 }
                             }, timeoutToken, SystemClock.uptimeMillis() + 10000

        );
        authenticate(firebase, new AuthCompletionHandler() {
            @Override
            public void onAuthSuccess(FirebaseAuth authObject) {

                firebase.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!answered.compareAndSet(false, true)) return;
                        // Restaurant Needs a Flag
                        if (dataSnapshot.exists()) {
                            final FirebaseRestaurantPaused flagData = dataSnapshot.getValue(FirebaseRestaurantPaused.class);
                            Log.e("Paused", "Updated");
                            if (handler != null) {
                                // Removes only this check's pending timeout.
                                mTimeoutHandler.removeCallbacksAndMessages(timeoutToken);
                                handler.onSuccess(flagData);
                            }
                        }
                        else if (handler != null) {
                            mTimeoutHandler.removeCallbacksAndMessages(timeoutToken);
                            handler.onSuccess(null);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        if (handler != null && answered.compareAndSet(false, true)) {
                            mTimeoutHandler.removeCallbacksAndMessages(timeoutToken);
                            handler.onFailure(firebaseError.toException());
                        }
                    }
                });

            }

            @Override
            public void onAuthFailure(Exception e) {
                if (handler != null && answered.compareAndSet(false, true))
                {
                    mTimeoutHandler.removeCallbacksAndMessages(timeoutToken);
                    handler.onFailure(e);
                }
            }

        }, false);
    }


    /**
     * Reads restaurant_orders/<restaurant>/<order> once after authenticating with the latest user
     * token; restaurant 7 and order 99 give base + "restaurant_orders/7/99". The handler gets the
     * snapshot even if nothing exists there, together with the URL.
     */
    public void fetchOrderInfo (FirebaseActiveOrderLookup lookup, final SnapshotCompletionHandler handler) {
        final String fullUrl = getFirebaseBaseUrl() + "restaurant_orders/" + lookup.getRestaurant_id() + "/" + lookup.getOrder_id();
        Log.e("fullURL", fullUrl);
        final DatabaseReference orderInfoFirebase = FirebaseDatabase.getInstance().getReferenceFromUrl(fullUrl);

        authenticate(orderInfoFirebase, new AuthCompletionHandler() {
            @Override
            public void onAuthSuccess(FirebaseAuth authObject) {

                Log.e("FetchOrderInfo", "Auth Success");
                orderInfoFirebase.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (handler != null)
                        {
                            handler.onSuccess(fullUrl, dataSnapshot);
                        }



                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        if (handler != null)
                        {
                            handler.onFailure(firebaseError.toException());
                        }
                    }
                });



            }

            @Override
            public void onAuthFailure(Exception e) {
                Log.e(TAG, "ERROR authenticating with Firebase: " + e.getMessage());
                if (handler != null)
                    handler.onFailure(e);


            }

        }, true);

    }


    /**
     * Reads lookups/users_to_orders/<userId> once with the user token and passes the snapshot
     * through unchanged, whether or not data exists.
     */
    public void findActiveOrder(String userId, final FindActiveOrderCompletionHandler handler) {
        String fullUrl = getFirebaseBaseUrl() + "lookups/users_to_orders/" + userId;
        final DatabaseReference userActiveOrder = FirebaseDatabase.getInstance().getReferenceFromUrl(fullUrl);
        Log.e("fullUrl", fullUrl);
        authenticate(userActiveOrder, new AuthCompletionHandler() {
            @Override
            public void onAuthSuccess(FirebaseAuth authObject) {
                userActiveOrder.addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.v(TAG, "User Active Order:\n" + dataSnapshot.getValue());
                        if (handler != null) handler.onSuccess(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        Log.e(TAG, firebaseError.getMessage());
                        if (handler != null) handler.onFailure(firebaseError.toException());
                    }

                });
            }

            @Override
            public void onAuthFailure(Exception e) {
                Log.e(TAG, e.getMessage());
                if (handler != null) handler.onFailure(e);
            }
        }, true);

    }


    /**
     * Removes user_active_order/<userId> after authenticating with the user token; nothing is
     * reported back, and an auth failure is only logged.
     */
    public void deleteActiveOrder(String userId) {
        String fullUrl =getFirebaseBaseUrl()+"user_active_order/"+userId;
        final DatabaseReference userActiveOrder = FirebaseDatabase.getInstance().getReferenceFromUrl(fullUrl);
        authenticate(userActiveOrder, new AuthCompletionHandler() {
            @Override
            public void onAuthSuccess(FirebaseAuth authObject) {
                userActiveOrder.removeValue();
            }

            @Override
            public void onAuthFailure(Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }, true);


    }


    /**
     * Called from the auth state listeners when Firebase loses its user; it re-authenticates with
     * the user credential and no handler.
     */
    private void renewCustomToken(DatabaseReference firebase) {
        authenticate(firebase, null, true);
    }


    /**
     * The database base URL is the setting "alvero.firebase.url". It ends in "/", so callers append
     * paths without a leading slash.
     */
    public String getFirebaseBaseUrl() {
        // When the property is unset, the fallback also ends in "/", so appended paths stay valid.
        return System.getProperty("alvero.firebase.url", "http://127.0.0.1/");
    }



}
