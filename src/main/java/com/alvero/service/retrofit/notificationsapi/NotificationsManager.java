/*
 * Registers and removes notification tokens using a bearer token held by SessionManager. Each
 * public call first reloads the credential into a shared field and, if one is present, calls
 * NotificationsService directly. Without one, it logs in with client credentials, lets
 * SaveTokenAction store the returned token, reloads again and then makes the call. A login that
 * stores nothing ends the stream with an IllegalStateException instead of sending a request
 * without a token.
 */
package com.alvero.service.retrofit.notificationsapi;

import com.alvero.model.notificationmodels.NewNotificationToken;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class NotificationsManager {

    private static NotificationsManager instance;
    private NotificationsService service;
    /**
     * Shared by both public methods and their inner functions; getAuthorization reads it directly,
     * so refreshCredential must run first.
     */
    private WTRAccessCredential credential;
    private SessionManager usersManager;

    private NotificationsManager() {
        this.service = new NotificationsService();
        this.usersManager = SessionManager.getInstance();
    }

    public static NotificationsManager getInstance() {
        synchronized (NotificationsManager.class) {
            if (instance == null) {
                instance = new NotificationsManager();
            }
            return instance;
        }
    }

    private void refreshCredential() {
        credential = usersManager.getAccessCredential();
    }

    private String getAuthorization() {
        return "Bearer " + credential.accessToken;
    }

    /**
     * Creates a new Notification token for the authenticated user.
     * Logs in with client credentials first when no credential is stored.
     */
    public final Observable<Response<Void>> createNotificationToken(final NewNotificationToken notificationToken) {

        refreshCredential();
        if (credential != null) {
            return this.service.createNotificationToken(getAuthorization(), notificationToken);
        } else {
            // login emits the credential response only after SaveTokenAction has run on it, so the
            // reload below sees the newly saved token.
            return login().flatMap(new Func1() {
                @Override
                public final Object call(Object obj) {
                    refreshCredential();
                    // SaveTokenAction saves only on status 200; for example, a 401 login leaves
                    // the credential null and ends here with "...HTTP status 401".
                    if (credential == null) {
                        return Observable.error(new IllegalStateException(
                                "Client credentials login failed with HTTP status " + ((Response) obj).code()));
                    }
                    return NotificationsManager.this.service.createNotificationToken(getAuthorization(), notificationToken);
                }
            });
        }
    }

    /**
     * Delete Notification token for the authenticated user.
     * Logs in with client credentials first when no credential is stored.
     */
    public final Observable<Response<Void>> deleteNotificationToken(final String token) {

        refreshCredential();
        if (credential != null) {
            return this.service.deleteNotificationToken(getAuthorization(), token);
        } else {
            // Same login, reload and check sequence as in createNotificationToken, with the delete
            // request as the final step.
            return login().flatMap(new Func1() {
                @Override
                public final Object call(Object obj) {
                    refreshCredential();
                    if (credential == null) {
                        return Observable.error(new IllegalStateException(
                                "Client credentials login failed with HTTP status " + ((Response) obj).code()));
                    }
                    return NotificationsManager.this.service.deleteNotificationToken(getAuthorization(), token);
                }
            });
        }
    }

    private static ClientCredBody createClientCredBody() {
        ClientCredBody createUserBody = new ClientCredBody();
        createUserBody.setGrantType("client_credentials");
        createUserBody.setClientId("YOUR_CLIENT_ID");
        createUserBody.setClientSecret("YOUR_CLIENT_SECRET");
        return createUserBody;
    }

    /**
     * The saving side effect is attached here, so the token is stored before any operator a caller
     * chains after login runs.
     */
    private Observable<Response<OldAccessCredential>> login() {
        return SessionManager.getInstance().requestClientCredentials(createClientCredBody())
                .doOnNext(new SaveTokenAction(this));
    }
}
