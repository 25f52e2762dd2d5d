/*
 * Fetches donation campaigns near a position, using a bearer token from the shared SessionManager.
 * When the session holds no credential, it first asks SessionManager for a client-credentials
 * token and stores it through SaveTokenAction. Only then does FetchCampaignsFunction issue the
 * campaigns request, reading the credential that was just stored. A single instance is built
 * lazily and keeps the service and session references.
 */
package com.alvero.service.retrofit.donationsapi;

import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

public class DonationsManager {

    private static DonationsManager instance;
    public DonationsService service;
    public WTRAccessCredential credential;
    public SessionManager usersManager;

    private DonationsManager() {
        this.service = new DonationsService();
        this.usersManager = SessionManager.getInstance();
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers all get the same instance.
     */
    public static DonationsManager getInstance() {
        synchronized (DonationsManager.class) {
            if (instance == null) {
                instance = new DonationsManager();
            }
            return instance;
        }
    }

    /**
     * Reloads credential from the session first.
     */
    public final String getAuthorization() {
        credential = usersManager.getAccessCredential();
        // Precondition: the session must hold a credential, since accessToken is read from it
        // directly; for example, token abc gives "Bearer abc".
        return "Bearer " + credential.accessToken;
    }

    public static ClientCredBody createClientCredBody() {
        ClientCredBody createUserBody = new ClientCredBody();
        createUserBody.setGrantType("client_credentials");
        createUserBody.setClientId("YOUR_CLIENT_ID");
        createUserBody.setClientSecret("YOUR_CLIENT_SECRET");
        return createUserBody;
    }

    /**
     * Campaigns near a position, fetching a client-credentials token first when the session has no
     * credential.
     */
    public final Observable<Response<List<Campaign>>> getCampaigns(Integer radius, Double lon, Double lat) {
        if (usersManager.getAccessCredential() != null) {
            return service.fetchCampaigns(getAuthorization(), radius, lon, lat);
        }
        // doOnNext must stay before flatMap: SaveTokenAction writes the token into the session
        // first, so getAuthorization inside FetchCampaignsFunction picks it up.
        return usersManager.requestClientCredentials(createClientCredBody())
                .doOnNext(new SaveTokenAction(this))
                .flatMap(new FetchCampaignsFunction(this, radius, lon, lat));
    }

    /**
     * Deferred campaigns call that carries the search arguments into the flatMap; the login
     * response it receives is ignored.
     */
    private static final class FetchCampaignsFunction implements Func1 {

        final DonationsManager manager;
        final Integer radius;
        final Double lon;
        final Double lat;

        FetchCampaignsFunction(DonationsManager manager, Integer radius, Double lon, Double lat) {
            this.manager = manager;
            this.radius = radius;
            this.lon = lon;
            this.lat = lat;
        }

        @Override
        public final Object call(Object obj) {
            return manager.service.fetchCampaigns(manager.getAuthorization(), radius, lon, lat);
        }

    }

}
