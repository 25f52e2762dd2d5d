package com.alvero.service.retrofit.usersapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvero.model.LoggedInEvent;
import com.alvero.model.LoggedOutEvent;
import com.alvero.model.WTRApplication;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginRefresh;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in user and the credentials of the session. Two credentials are kept, the user's
 * ("waitr_user") and the app's client-credentials one ("waitr_user_default"); they are saved in
 * SharedPreferences on persistCredentials and read back by initialize.
 */
public class SessionManager {

    private static final String USER_ACCOUNT = "waitr_user";
    private static final String DEFAULT_ACCOUNT = "waitr_user_default";

    private static SessionManager instance;

    public User currentUser;
    /**
     * The older name of currentUser. Callers assign currentUser directly, so getInstance copies it
     * here on every access.
     */
    public User user;
    public boolean loggedIn;
    public boolean pendingSignIn;
    public boolean refreshPending;
    /**
     * The older name of refreshPending, set along with it.
     */
    public boolean authenticationFailed;
    public boolean isDemoUser;
    public boolean isUserLoggedIn;
    public boolean started;
    public int minimumVersion = -1;
    public int version = -1;

    private UsersService usersService = new UsersService();
    private MonolithService monolithService = new MonolithService();
    private WTRAccessCredential userCredential;
    private WTRAccessCredential demoCredential;
    private Gson gson = new Gson();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        synchronized (SessionManager.class) {
            if (instance == null) {
                instance = new SessionManager();
            }
            instance.user = instance.currentUser;
            return instance;
        }
    }

    private SharedPreferences preferences() {
        return WTRApplication.getContext().getSharedPreferences("alvero_session", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored credentials back, restores the user's session from its refresh token and
     * loads the app versions the server supports.
     */
    public void initialize() {
        started = true;
        SharedPreferences preferences = preferences();
        userCredential = gson.fromJson(preferences.getString(USER_ACCOUNT, null), WTRAccessCredential.class);
        demoCredential = gson.fromJson(preferences.getString(DEFAULT_ACCOUNT, null), WTRAccessCredential.class);
        if (userCredential != null) {
            restoreSession(userCredential.userId, userCredential.email, userCredential.refreshToken);
        }

        WTRAccessCredential credential = getAccessCredential();
        monolithService.getVersion(credential != null ? "Bearer " + credential.accessToken : null)
                .subscribeOn(Schedulers.newThread())
                .subscribe(response -> {
                    minimumVersion = response.body().getMinimumVersion();
                    version = response.body().getVersion();
                }, error -> { });
    }

    public void persistCredentials() {
        preferences().edit()
                .putString(USER_ACCOUNT, userCredential != null ? gson.toJson(userCredential) : null)
                .putString(DEFAULT_ACCOUNT, demoCredential != null ? gson.toJson(demoCredential) : null)
                .apply();
    }

    /**
     * account is "waitr_user" for the user's credential and "waitr_user_default" for the
     * client-credentials one; the times are durations in milliseconds, -1 for none.
     */
    public void saveCredentials(String account, String email, String userId, String accessToken, long expiresIn, String refreshToken, long refreshExpiresIn) {
        WTRAccessCredential credential = new WTRAccessCredential();
        credential.type = USER_ACCOUNT.equals(account) ? "user" : "default";
        credential.email = email;
        credential.userId = userId;
        credential.accessToken = accessToken;
        credential.expiresAt = System.currentTimeMillis() + expiresIn;
        credential.refreshToken = refreshToken;
        credential.refreshExpiresAt = refreshExpiresIn < 0 ? -1L : System.currentTimeMillis() + refreshExpiresIn;
        if (USER_ACCOUNT.equals(account)) {
            userCredential = credential;
        } else {
            demoCredential = credential;
        }
    }

    /**
     * The user's credential while it is valid, else the client-credentials one while that is
     * valid, else null.
     */
    public WTRAccessCredential getAccessCredential() {
        WTRAccessCredential credential = getValidUserCredential();
        if (credential == null && demoCredential != null && demoCredential.isValid()) {
            credential = demoCredential;
        }
        return credential;
    }

    /**
     * The stored user credential, also when it has expired (its refresh token may still work).
     */
    public WTRAccessCredential getUserCredential() {
        return userCredential;
    }

    public WTRAccessCredential getValidUserCredential() {
        return userCredential != null && userCredential.isValid() ? userCredential : null;
    }

    public WTRAccessCredential getDemoCredential() {
        return demoCredential;
    }

    /**
     * A 200 reply carries the user with a new token, which becomes the user's credential.
     */
    private void saveUserToken(Response<User> response) {
        if (response.code() == 200) {
            User user = response.body();
            Token token = user.getToken();
            saveCredentials(USER_ACCOUNT, user.getEmail(), user.getId(), token.getAccessToken(), token.getExpiresIn().intValue() * 1000L,
                    token.getRefreshToken(), token.getRefreshExpiresIn().intValue() * 1000L);
        }
    }

    public Observable<Response<User>> login(UserLogin userLogin) {
        return usersService.usersApi.loginUser(userLogin)
                .compose(usersService.<User>responseTransformer())
                .doOnNext(this::saveUserToken);
    }

    /**
     * refreshPending is set while the refresh runs.
     */
    public Observable<Response<User>> refreshLogin(UserLoginRefresh userLoginRefresh) {
        return usersService.loginUserRefresh(userLoginRefresh)
                .doOnNext(this::saveUserToken)
                .doOnSubscribe(() -> refreshPending = authenticationFailed = true)
                .doOnUnsubscribe(() -> refreshPending = authenticationFailed = false);
    }

    public Observable<Response<OldAccessCredential>> requestClientCredentials(ClientCredBody clientCredBody) {
        return usersService.getAccessTokenFromCred(clientCredBody);
    }

    /**
     * Signs the stored user in again with the refresh token. If that fails the error is shown and
     * the session ends.
     */
    public void restoreSession(String userId, String email, String refreshToken) {
        UserLoginRefresh refresh = new UserLoginRefresh();
        refresh.setRefreshToken(refreshToken);
        refreshLogin(refresh)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.code() == 200) {
                        currentUser = user = response.body();
                        EventBus.getDefault().post(new LoggedInEvent());
                    }
                }, new ErrorDisplayAction(this));
    }

    public void logout2() {
        currentUser = user = null;
        userCredential = null;
        demoCredential = null;
        loggedIn = false;
        pendingSignIn = false;
        isUserLoggedIn = false;
        isDemoUser = false;
        persistCredentials();
        EventBus.getDefault().post(new LoggedOutEvent());
    }

    public String getUserFullName() {
        return currentUser.getFirstName() + " " + currentUser.getLastName();
    }

    public String getUserName() {
        return currentUser.getFirstName();
    }
}
