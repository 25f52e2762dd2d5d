/*
 * Handles the server reply to removing the current user's Facebook identity, which
 * ProfileFragment's Facebook card starts through disconnectFacebook. On a 200 reply it removes the
 * identity at the fragment's stored facebookIdentityIndex from the session user. It clears the
 * mParticle Facebook identity when the reply has a body, switches the card label back to connect
 * and logs out of the Facebook SDK. Errors hide the loading view and show a toast.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.facebook.login.LoginManager;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.alvero.R;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class FacebookDisconnectSubscriber extends Subscriber {
    final ProfileFragment fragment;

    FacebookDisconnectSubscriber(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
        Log.e("Update User", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        this.fragment.loadingView.setVisibility(View.GONE);
        ErrorToaster.getInstance().showError(this.fragment.getActivity(), e);
    }

    @Override
    public void onNext(Object obj) {
        Response response = (Response) obj;
        Log.e("Update User", "in OnNext");
        if (response.code() == 200) {
            this.fragment.userService.currentUser.getIdentities().remove(this.fragment.facebookIdentityIndex);
            if (response.body() != null) {
                MParticle.getInstance().Identity().modify(IdentityApiRequest.withEmptyUser().userIdentity(MParticle.IdentityType.Facebook, null).build());
            }
            this.fragment.facebookConnectTextView.setText(R.string.label_profile_connect_to_facebook);
            // A profile image containing "facebook" is cleared through updateUser, and that call's
            // subscriber hides the loading view later; any other image keeps the loading view
            // hidden here.
            if (this.fragment.currentUser.getProfileImage() == null || !this.fragment.currentUser.getProfileImage().contains("facebook")) {
                this.fragment.loadingView.setVisibility(View.GONE);
            } else {
                UpdatedUser updatedUser = new UpdatedUser();
                updatedUser.setProfileImage("");
                this.fragment.updateUser(this.fragment.currentUser.getId(), updatedUser);
            }
            LoginManager.getInstance().logOut();
        }
    }
}
