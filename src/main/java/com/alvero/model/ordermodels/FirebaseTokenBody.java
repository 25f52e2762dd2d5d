package com.alvero.model.ordermodels;

import com.google.gson.annotations.SerializedName;

/**
 * Custom token for signing in to the realtime database.
 */
public class FirebaseTokenBody {

    @SerializedName("firebase_token")
    private String firebaseToken = null;

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
