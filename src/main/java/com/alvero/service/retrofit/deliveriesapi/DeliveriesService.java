/*
 * Process-wide entry point for delivery calls that makes sure a bearer token exists before calling
 * DeliveriesApiClient. Each fetch rereads the current credential from SessionManager. If there is
 * none, it first requests a client-credentials token, whose reply TokenStoringCallback saves, and
 * only then builds the bearer header and calls the API. The shared state is the accessCredential
 * field, which is overwritten on every read.
 */
package com.alvero.service.retrofit.deliveriesapi;

import com.alvero.model.deliverymodels.DeliveryArea;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.model.usermodels.OldAccessCredential;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class DeliveriesService {
    private static DeliveriesService instance = null;
    private DeliveriesApiClient client = new DeliveriesApiClient();
    private WTRAccessCredential accessCredential;
    private SessionManager usersService;

    public static DeliveriesService getInstance() {
        // Locks on the class so that concurrent first calls create only one instance.
        synchronized (DeliveriesService.class) {
            if(instance == null) {
                instance = new DeliveriesService();
            }
            return instance;
        }
    }

    private DeliveriesService() {
        usersService = SessionManager.getInstance();
    }

    private void refreshCredential() {
        accessCredential = usersService.getAccessCredential();
    }

    /**
     * Rereads the credential before use, and it must be non-null by now, or dereferencing
     * accessToken throws NullPointerException.
     */
    private String bearerToken() {
        refreshCredential();
        return "Bearer " + accessCredential.accessToken;
    }

    /**
     * In the null branch the API call is built only after the token reply arrives.
     */
    public final Observable<Response<List<DeliveryArea>>> fetchDeliveryAreas(final String restaurantId) {
        this.refreshCredential();

        if(this.accessCredential == null) {
            // doOnNext runs TokenStoringCallback before flatMap's function receives the token
            // reply, so bearerToken() reads SessionManager after any save, and the reply itself is
            // ignored.
            return this.requestClientCredentials().flatMap(new Func1<Response<OldAccessCredential>, Observable<Response<List<DeliveryArea>>>>() {
                @Override
                public Observable<Response<List<DeliveryArea>>> call(Response<OldAccessCredential> ignored) {
                    return client.fetchRestaurantDeliveryAreas(bearerToken(), restaurantId);
                }
            });
        } else {
            return this.client.fetchRestaurantDeliveryAreas(bearerToken(), restaurantId);
        }
    }

    public final Observable<Response<DeliveryAvailability>> fetchDeliveryAvailability(final float lat, final float lon, final String timestamp, final int restaurantId, final boolean isLocationOnly) {
        this.refreshCredential();

        if(this.accessCredential == null) {
            return this.requestClientCredentials().flatMap(new Func1<Response<OldAccessCredential>, Observable<Response<DeliveryAvailability>>>() {
                @Override
                public Observable<Response<DeliveryAvailability>> call(Response<OldAccessCredential> ignored) {
                    return client.fetchDeliveryAvailability(bearerToken(), lat, lon, timestamp, restaurantId, isLocationOnly);
                }
            });
        } else {
            return this.client.fetchDeliveryAvailability(bearerToken(), lat, lon, timestamp, restaurantId, isLocationOnly);
        }
    }

    /**
     * Builds the body for a client_credentials grant carrying this app's client id and secret.
     */
    private static ClientCredBody clientCredentialsBody() {
        ClientCredBody body = new ClientCredBody();
        body.setGrantType("client_credentials");
        body.setClientId("YOUR_CLIENT_ID");
        body.setClientSecret("YOUR_CLIENT_SECRET");
        return body;
    }

    /**
     * Fetches a token through SessionManager and stores it on success before the reply is emitted.
     */
    private Observable<Response<OldAccessCredential>> requestClientCredentials() {
        SessionManager usersService = SessionManager.getInstance();
        return usersService.requestClientCredentials(clientCredentialsBody())
            .doOnNext(new TokenStoringCallback(this));
    }
}
