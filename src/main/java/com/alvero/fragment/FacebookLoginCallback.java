/*
 * Reacts to the outcome of the Facebook login that RegisterLandingFragment starts. On success with
 * a current access token it shows the fragment's progress overlay. It then either sends a Graph
 * "me" request at once, answered by FacebookProfileCallback, or, when no profile is loaded yet,
 * stores a ProfileReadyCallback in the fragment's profileTracker to send that request later.
 * Without a current token it sends the user to the name-entry registration screen.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.alvero.activity.RegisterNameActivity;
import com.alvero.utility.ErrorToaster;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    /**
     * ProfileReadyCallback also reads this field through the callback, so both paths build their
     * requests against the same fragment.
     */
    final RegisterLandingFragment fragment;

    FacebookLoginCallback(RegisterLandingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult result) {
        LoginResult loginResult = result;

        // The global current token is only checked for presence; the token handed on to later
        // steps is the one carried in the login result.
        if(AccessToken.getCurrentAccessToken() != null){
            final AccessToken accessToken = loginResult.getAccessToken();

            if(Profile.getCurrentProfile()!=null){
                fragment.progressContainer.setVisibility(View.VISIBLE);

                GraphRequest request = GraphRequest.newMeRequest(accessToken, new FacebookProfileCallback(fragment, accessToken));
                Bundle parameters = new Bundle();
                // Limits the returned JSON to the listed fields; FacebookProfileCallback reads
                // only "email" and "name" from it.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                fragment.progressContainer.setVisibility(View.VISIBLE);
                //Wait for the profile to be ready before requesting the user information
                fragment.profileTracker = new ProfileReadyCallback(this, accessToken);
            }
        } else {
            // A late callback may arrive after the fragment is detached, when getActivity() would
            // return null.
            if(fragment.isAdded()){
                Toast.makeText(fragment.getActivity(), "We couldn't grab your facebook information properly", Toast.LENGTH_LONG).show();

                Intent registerNameIntent = new Intent(fragment.getActivity(), RegisterNameActivity.class);
                // Carries the return-to code so the registration flow can rebuild the same
                // destination afterwards.
                registerNameIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", fragment.accountCreatedReturnTo);
                fragment.startActivity(registerNameIntent);
            }
        }
    }

    @Override
    public void onCancel() {
        Log.e("test","test");
    }

    @Override
    public void onError(FacebookException exception) {
        Log.e("facebook", exception.getMessage());
        if(fragment.isAdded()){
            ErrorToaster.getInstance().showError(fragment.getActivity(), exception);
        }
    }
}
