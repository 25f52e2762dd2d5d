/*
 * One shared client for user-account requests. Each authenticated method first reloads the stored
 * access credential from SessionManager and, if one exists, calls usersService at once with a
 * Bearer header. When none is stored, it calls refreshSession and chains the real request with
 * flatMap. That chain saves the token from an HTTP 200 refresh response and reloads the credential
 * before the header is built. The credential field is state shared by refreshCredential,
 * getAuthHeader and those chained functions.
 */
package com.alvero.service.retrofit.usersapi;

import com.alvero.model.collectionmodels.Collection;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewAddress;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.Token;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginRefresh;

import java.util.List;

import retrofit2.Response;

import rx.functions.Func1;
import rx.Observable;

public class UsersApiClient {

    private static UsersApiClient instance;

    public UsersService usersService = new UsersService();
    /**
     * Null when SessionManager holds no access credential. getAuthHeader dereferences it, so it
     * must be non-null before a header is built.
     */
    public WTRAccessCredential credential;
    private MonolithService helper = new MonolithService();
    /**
     * Captured once when the singleton is built; refreshCredential and refreshSession read from
     * this instance.
     */
    private SessionManager sessionStore = SessionManager.getInstance();

    private UsersApiClient() {
    }

    public static UsersApiClient getInstance() {
        // Locking on the class makes the null check and the creation atomic, so concurrent first
        // calls get one instance.
        synchronized (UsersApiClient.class) {
            if (instance == null) {
                instance = new UsersApiClient();
            }
            return instance;
        }
    }

    public final void refreshCredential() {
        // Copies the current access credential from the session store into the shared field.
        // Callers run this before each getAuthHeader.
        credential = sessionStore.getAccessCredential();
    }

    /**
     * Account creation needs no token, so there is no credential check or refresh here.
     */
    public final Observable<Response<User>> createUser(
            NewUser newUser
    ) {
        UsersService service = usersService;
        // doOnError gets an action that does nothing, so errors still reach subscribers. compose
        // then applies the service's response transformer.
        return service.usersApi.createUser(newUser).doOnError(new DiscardCreateUserErrorAction(service)).compose(service.responseTransformer());
    }

    /**
     * Sends an address through usersService.updateAddress with the given id and type. When no
     * access credential is stored, it refreshes the session first.
     */
    public final Observable<Response<Address>> addAddress(final String id, final String type, final NewAddress address) {
        refreshCredential();
        // Only null is tested here; any stored credential is sent as is.
        if (credential != null)
            return usersService.updateAddress(getAuthHeader(), id, type, address);
        else return refreshSession().flatMap(new Func1() {
            @Override
            public final Object call(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    // expiresIn times 1000L, computed as a long, so 1800 becomes 1800000 before it
                    // is saved.
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    // Reloads the credential just saved, so getAuthHeader on the next line uses
                    // the fresh token.
                    refreshCredential();
                    return usersService.updateAddress(getAuthHeader(), id, type, address);
                } else {
                    // A non-200 refresh yields null rather than a request Observable.
                    return null;
                }
            }
        });
    }

    /**
     * Same credential-or-refresh flow as addAddress, ending in usersService.updatePhone.
     */
    public final Observable<Response<Phone>> addPhone(final String id, final String type, final NewPhone phone) {
        refreshCredential();
        if (credential != null)
            return usersService.updatePhone(getAuthHeader(), id, type, phone);
        else return refreshSession().flatMap(new Func1() {
            @Override
            public final Object call(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.updatePhone(getAuthHeader(), id, type, phone);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Same flow again, ending in usersService.updateCard with the given Card.
     */
    public final Observable<Response<Card>> addCard(final String id, final String type, final Card card) {
        refreshCredential();
        if (credential != null)
            return usersService.updateCard(getAuthHeader(), id, type, card);
        else return refreshSession().flatMap(new Func1() {
            @Override
            public final Object call(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.updateCard(getAuthHeader(), id, type, card);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * With no stored credential, the user update waits for refreshSession and is sent only on an
     * HTTP 200 refresh.
     */
    public final Observable<Response<User>> updateUser(final String id, final UpdatedUser user) {
        refreshCredential();
        if (credential != null)
            return usersService.updateUser(getAuthHeader(), id, user);
        else return this.refreshSession().flatMap(new Func1() {
            @Override
            public final Object call(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.updateUser(getAuthHeader(), id, user);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Fetches the user's collections, using the same refresh-then-request chain when no credential
     * is stored.
     */
    public final Observable<Response<List<Collection>>> getCollections(final String id) {
        refreshCredential();
        if (credential != null)
            return usersService.getUserCollections(getAuthHeader(), id);
        else return this.refreshSession().flatMap(new Func1() {
            @Override
            public final Object call(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.getUserCollections(getAuthHeader(), id);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Removes the user's Facebook identity, refreshing the session first when no token is stored.
     */
    public final Observable<Response<Void>> disconnectFacebook(String id, String identityId) {
        // Reloads first so that the choice between a direct call and a refresh reflects the
        // session store's current state.
        refreshCredential();
        if (credential != null)
            return usersService.deleteIdentity(getAuthHeader(), id, identityId);
        else return refreshSession().flatMap(new DeleteIdentityCall(this, id, identityId));
    }

    /**
     * Asks SessionManager to log in again with the stored refresh token. This produces the
     * Response<User> that the chained functions inspect.
     */
    public final Observable<Response<User>> refreshSession() {
        UserLoginRefresh refresh = new UserLoginRefresh();
        // With no user credential, the refresh request is sent with no refresh token set.
        if (sessionStore.getUserCredential() != null)
            refresh.setRefreshToken(sessionStore.getUserCredential().refreshToken);
        return sessionStore.refreshLogin(refresh);
    }

    /**
     * An access token of abc gives "Bearer abc". A null credential throws NullPointerException
     * here.
     */
    public final String getAuthHeader() {
        return "Bearer " + credential.accessToken;
    }
}
