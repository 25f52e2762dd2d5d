/*
 * Read by Gson from one element of the user's identities list, mapping the id, provider and uid
 * keys. Each field stays null when its key is missing.
 */
package com.alvero.model.usermodels;

import com.google.gson.annotations.SerializedName;

/**
 * A sign-in identity linked to the user, e.g. provider "facebook" with the uid there.
 */
public class Identity {

    @SerializedName("id")
    private String id = null;

    @SerializedName("provider")
    private String provider = null;

    /**
     * Distinct from id: uid is the account's id at the provider.
     */
    @SerializedName("uid")
    private String uid = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
