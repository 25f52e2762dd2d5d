/*
 * Last step of the image refresh chain: after ProfileImageCallback loads the new picture, this
 * shows or hides the fallback copy in previousImageView and hides the loading view either way.
 */
package com.alvero.fragment;

import android.view.View;

import com.squareup.picasso.Callback;

final class PreviousImageCallback implements Callback {
    final ProfileImageCallback parent;

    PreviousImageCallback(ProfileImageCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        this.parent.subscriber.fragment.previousImageView.setVisibility(View.VISIBLE);
        this.parent.subscriber.fragment.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        this.parent.subscriber.fragment.previousImageView.setVisibility(View.GONE);
        this.parent.subscriber.fragment.loadingView.setVisibility(View.GONE);
    }
}
