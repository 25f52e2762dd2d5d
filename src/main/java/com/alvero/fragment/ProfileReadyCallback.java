package com.alvero.fragment;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * Sends the same graph request as FacebookLoginCallback once the profile is reported ready. It
 * calls stopTracking() on the stored tracker before sending.
 */
class ProfileReadyCallback extends com.facebook.ProfileTracker{
    private final AccessToken accessToken;
    private final FacebookLoginCallback callback;

    ProfileReadyCallback(FacebookLoginCallback callback, AccessToken accessToken){
        this.callback = callback;
        this.accessToken = accessToken;
    }

    @Override
    protected void onCurrentProfileChanged(com.facebook.Profile oldProfile, com.facebook.Profile currentProfile) {
        callback.fragment.profileTracker.stopTracking();

        // The fields must match those in FacebookLoginCallback.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(callback.fragment, accessToken));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
