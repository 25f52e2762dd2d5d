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

import rx.b.e;
import rx.d_2;

/**
 * Client for the users endpoints. Before each authenticated call it reloads the stored access
 * credential, and if none exists it refreshes the session first, then sends the request.
 */
public class UsersApiClient {

    private static UsersApiClient instance;

    public UsersService usersService = new UsersService();
    public WTRAccessCredential credential;
    private MonolithService helper = new MonolithService();
    private SessionManager sessionStore = SessionManager.getInstance();

    private UsersApiClient() {
    }

    /**
     * Creates the single instance lazily. The lock on the class stops two threads from each
     * building one.
     */
    public static UsersApiClient getInstance() {
        synchronized (UsersApiClient.class) {
            if (instance == null) {
                instance = new UsersApiClient();
            }
            return instance;
        }
    }

    /**
     * Re-reads the credential from SessionManager each time, so a token saved elsewhere is seen.
     * The result may be null.
     */
    public final void refreshCredential() {
        credential = sessionStore.getAccessCredential();
    }

    public final d_2<Response<User>> createUser(
            NewUser newUser
    ) {
        UsersService service = usersService;
        // No auth header is sent here, so creating a user works before any credential is stored.
        return service.api.createUser(newUser).a(new DiscardUsersCompletionAction(service)).a(service.transformer());
    }

    public final d_2<Response<Address>> addAddress(final String id, final String type, final NewAddress address) {
        refreshCredential();
        // A null credential means no token is stored. The request is then chained behind
        // refreshSession instead of sent now.
        if (credential != null)
            return usersService.createAddress(getAuthHeader(), id, type, address);
        else return refreshSession().a(new e() {
            @Override
            public final Object a(Object o) {
                Response<User> response = (Response<User>) o;
                // Only a 200 refresh stores a token and sends the request. Any other status code
                // yields null.
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    // Converted by ×1000 as a long, so 3600 becomes 3,600,000 without int
                    // overflow. intValue() truncates any fraction first.
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    // Must follow saveCredentials. Otherwise credential stays null and
                    // getAuthHeader throws.
                    refreshCredential();
                    return usersService.createAddress(getAuthHeader(), id, type, address);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Same refresh-then-send flow as addAddress, for phones.
     */
    public final d_2<Response<Phone>> addPhone(final String id, final String type, final NewPhone phone) {
        refreshCredential();
        if (credential != null)
            return usersService.createPhone(getAuthHeader(), id, type, phone);
        else return refreshSession().a(new e() {
            @Override
            public final Object a(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.createPhone(getAuthHeader(), id, type, phone);
                } else {
                    return null;
                }
            }
        });
    }

    public final d_2<Response<Card>> addCard(final String id, final String type, final Card card) {
        refreshCredential();
        if (credential != null)
            return usersService.createCard(getAuthHeader(), id, type, card);
        else return refreshSession().a(new e() {
            @Override
            public final Object a(Object o) {
                Response<User> response = (Response<User>) o;
                if (response.code() == 200) {
                    Token token = response.body().getToken();
                    Long expiraMiliseg = token.getExpiresIn().intValue() * 1000L;
                    SessionManager.getInstance().saveCredentials("waitr_user_default", null, "default", token.getAccessToken(), expiraMiliseg, null, -1L);
                    refreshCredential();
                    return usersService.createCard(getAuthHeader(), id, type, card);
                } else {
                    return null;
                }
            }
        });
    }

    public final d_2<Response<User>> updateUser(final String id, final UpdatedUser user) {
        refreshCredential();
        if (credential != null)
            return usersService.updateUser(getAuthHeader(), id, user);
        else return this.refreshSession().a(new e() {
            @Override
            public final Object a(Object o) {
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

    public final d_2<Response<List<Collection>>> getCollections(final String id) {
        refreshCredential();
        if (credential != null)
            return usersService.getUserCollections(getAuthHeader(), id);
        else return this.refreshSession().a(new e() {
            @Override
            public final Object a(Object o) {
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
     * Refreshes using the stored user credential's refresh token. If there is no user credential,
     * the token is left unset.
     */
    public final d_2<Response<User>> refreshSession() {
        UserLoginRefresh refresh = new UserLoginRefresh();
        if (sessionStore.getUserCredential() != null)
            refresh.setRefreshToken(sessionStore.getUserCredential().refreshToken);
        return sessionStore.refreshLogin(refresh);
    }

    /**
     * Requires a non-null credential, so callers run refreshCredential first.
     */
    public final String getAuthHeader() {
        return "Bearer " + credential.accessToken;
    }
}
