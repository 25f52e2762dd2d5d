/*
 * Turns the Graph "me" response into the fragment's email, firstName and lastName, then logs in to
 * the app's backend with the Facebook user id and token through fragment.authService.
 * LoginObserver copies the stored names and email into CreateAccount when no account exists. The
 * login outcome is handled by the LoginObserver that the fragment subscribes to
 * authService.loginResponses.
 */
package com.alvero.fragment;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.model.usermodels.UserLoginIdentity;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    final AccessToken accessToken;
    final RegisterLandingFragment fragment;

    FacebookProfileCallback(RegisterLandingFragment fragment, AccessToken accessToken){
        this.fragment = fragment;
        this.accessToken = accessToken;
    }

    @Override
    public void onCompleted(JSONObject user, GraphResponse response) {
        if (user != null) try {

            // A missing "email" key throws JSONException here, which also skips the name parsing
            // below; the exception is caught and the login still proceeds.
            fragment.email = user.getString("email");

            String name = user.getString("name");
            // Splits on single spaces and keeps the first two parts: "Ada Byron King" gives "Ada"
            // and "Byron"; a one-word name leaves both fields as they were.
            String[] names = name.split(" ");
            if(names.length > 1){
                fragment.firstName = names[0];
                fragment.lastName = names[1];
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the loaded Profile's names, or to empty strings when no profile is loaded.
        if(fragment.firstName == null || fragment.lastName ==null){
            if(Profile.getCurrentProfile()!=null){
                fragment.firstName = Profile.getCurrentProfile().getFirstName();
                fragment.lastName = Profile.getCurrentProfile().getLastName();
            } else{
                fragment.firstName = "";
                fragment.lastName = "";
            }
        }

        //Log in to Waitr with the Facebook identity
        UserLogin user1 = new UserLogin();
        UserLoginIdentity identity = new UserLoginIdentity();
        // Uses the token passed in at construction, not a fresh read of the current token.
        identity.setUid(accessToken.getUserId());
        identity.setToken(accessToken.getToken());
        user1.setIdentity(identity);
        fragment.authService.login(user1);
    }
}
