package com.alvero.service.retrofit.donationsapi;

import com.alvero.model.usermodels.ClientCredBody;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.WTRAccessCredential;

/**
 * Process-wide singleton holding the donations service and the session manager.
 */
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
     * Creation is locked on the class, so concurrent first calls share one instance.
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
     * credential must be set before this is called; this class never assigns it.
     */
    public final String getAuthorization() {
        return "Bearer " + credential.accessToken;
    }

    /**
     * Request body for the client-credentials grant.
     */
    public static ClientCredBody createClientCredBody() {
        ClientCredBody createUserBody = new ClientCredBody();
        createUserBody.setGrantType("client_credentials");
        createUserBody.setClientId("YOUR_CLIENT_ID");
        createUserBody.setClientSecret("YOUR_CLIENT_SECRET");
        return createUserBody;
    }

}
