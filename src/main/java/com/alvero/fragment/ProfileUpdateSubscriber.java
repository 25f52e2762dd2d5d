/*
 * Receives the server reply for each profile update sent through ProfileFragment.updateUser. A 200
 * reply replaces the session user and the fragment's user with the returned body. It then reloads
 * the picture through ProfileImageCallback, or hides both image views and the loading view when
 * the image is null. It also scans the identities so the Facebook label, stored id and index, and
 * the mParticle Facebook identity match the server. Any other code goes to onError.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.model.usermodels.Identity;
import com.alvero.model.usermodels.User;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class ProfileUpdateSubscriber extends Subscriber {
    final ProfileFragment fragment;

    ProfileUpdateSubscriber(ProfileFragment fragment) {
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
        Response<User> response = (Response<User>) obj;
        Log.e("Update User", "in OnNext");
        if (response.code() == 200) {
            // Both references are set to the same object, because the fragment reads currentUser
            // for the picture and ids while onResume reads the session user for the text and
            // lists.
            this.fragment.userService.currentUser = (User) response.body();
            this.fragment.currentUser = this.fragment.userService.currentUser;
            if (this.fragment.currentUser.getProfileImage() != null) {
                if (this.fragment.isAdded()) {
                    float density = this.fragment.getActivity().getResources().getDisplayMetrics().density;
                    Picasso.with(this.fragment.getActivity()).load(this.fragment.currentUser.getProfileImage()).resize((int) (96 * density), (int) (96 * density)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(this.fragment.profileImageView, new ProfileImageCallback(this, density));
                }
            } else {
                this.fragment.loadingView.setVisibility(View.GONE);
                this.fragment.profileImageView.setVisibility(View.GONE);
                this.fragment.previousImageView.setVisibility(View.GONE);
            }
            if (this.fragment.currentUser.getIdentities() != null && this.fragment.currentUser.getIdentities().size() > 0) {
                for (int i = 0; i < this.fragment.currentUser.getIdentities().size(); i++) {
                    // There is no break, so if several identities have provider facebook, the last
                    // one's id and index are kept, as in setupViews.
                    if (((Identity) this.fragment.currentUser.getIdentities().get(i)).getProvider().equals("facebook")) {
                        this.fragment.facebookConnectTextView.setText(R.string.label_profile_disconnect_from_facebook);
                        this.fragment.facebookIdentityId = ((Identity) this.fragment.currentUser.getIdentities().get(i)).getId();
                        this.fragment.facebookIdentityIndex = i;
                        if (response.body() != null) {
                            MParticle.getInstance().Identity().modify(IdentityApiRequest.withEmptyUser().userIdentity(MParticle.IdentityType.Facebook, ((Identity) this.fragment.currentUser.getIdentities().get(i)).getUid()).build());
                        }
                    }
                }
            }
        } else {
            // Non-200 replies reuse onError with the HTTP message, which hides the loading view
            // and shows the error.
            onError(new Exception(response.message()));
        }
    }
}
