package com.alvero.fragment;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * Sends the same graph request as FacebookLoginCallback once the profile is reported ready. It
 * calls b() on the stored tracker before sending.
 */
class ProfileReadyCallback extends com.facebook.m{
    private final AccessToken accessToken;
    private final FacebookLoginCallback callback;

    ProfileReadyCallback(FacebookLoginCallback callback, AccessToken accessToken){
        this.callback = callback;
        this.accessToken = accessToken;
    }

    @Override
    public void a() {
        callback.fragment.profileTracker.b();

        // The fields must match those in FacebookLoginCallback.
        GraphRequest request = GraphRequest.a(accessToken, new FacebookProfileCallback(callback.fragment, accessToken));
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender, birthday");
        request.d = parameters;
        request.a();
    }
}
