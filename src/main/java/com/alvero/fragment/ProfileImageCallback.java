/*
 * Picasso callback for loading an updated profile picture into profileImageView. On success it
 * loads the same URL at the same size into previousImageView, and PreviousImageCallback then hides
 * the loading view. On failure it hides the loading view and restores the last good drawable from
 * previousImageView, or hides the picture if there is none.
 */
package com.alvero.fragment;

import android.view.View;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

final class ProfileImageCallback implements Callback {
    final ProfileUpdateSubscriber subscriber;
    /**
     * Display density used to size both loads at 96dp; density 2.0 gives 192x192 pixels.
     */
    final float density;

    ProfileImageCallback(ProfileUpdateSubscriber subscriber, float density) {
        this.subscriber = subscriber;
        this.density = density;
    }

    @Override
    public void onSuccess() {
        this.subscriber.fragment.profileImageView.setVisibility(View.VISIBLE);
        if (this.subscriber.fragment.isAdded()) {
            Picasso.with(this.subscriber.fragment.getActivity()).load(this.subscriber.fragment.currentUser.getProfileImage()).resize((int) (96 * density), (int) (96 * density)).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(this.subscriber.fragment.previousImageView, new PreviousImageCallback(this));
        }
    }

    @Override
    public void onError() {
        this.subscriber.fragment.loadingView.setVisibility(View.GONE);
        if (this.subscriber.fragment.previousImageView.getDrawable() != null) {
            this.subscriber.fragment.profileImageView.setImageDrawable(this.subscriber.fragment.previousImageView.getDrawable());
            this.subscriber.fragment.profileImageView.setVisibility(View.VISIBLE);
        } else {
            this.subscriber.fragment.profileImageView.setVisibility(View.GONE);
        }
        this.subscriber.fragment.previousImageView.setVisibility(View.GONE);
    }
}
