/*
 * Request body that Gson writes as a JSON object with the keys from the @SerializedName values:
 * grant_type, client_id and client_secret. The token answer to this request is read as
 * OldAccessCredential.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for an access token with the app's own client credentials.
 */
public class ClientCredBody {

    /**
     * Each field starts null and is filled only through its setter before the body is sent.
     */
    @SerializedName("grant_type")
    private String grantType = null;

    @SerializedName("client_id")
    private String clientId = null;

    @SerializedName("client_secret")
    private String clientSecret = null;

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
