/*
 * Picasso callback for an image load into the favorites banner. Whether the load succeeds or
 * fails, the banner opens and then closes on its own; only success shows the image view.
 */
package com.alvero.fragment;

import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;
import at.wirecube.additiveanimations.additive_animator.AnimationEndListener;

final class ImageLoadCallback implements com.squareup.picasso.Callback {
    final CollectionFragment fragment;
    /**
     * Multiplier for the open height of 60, cast to int. A scale of 3.0 gives a banner 180 pixels
     * tall.
     */
    final float scale;

    ImageLoadCallback(CollectionFragment collectionFragment, float f) {
        this.fragment = collectionFragment;
        this.scale = f;
    }

    @Override
    public final void onSuccess() {
        CollectionFragment collectionFragment = this.fragment;
        collectionFragment.favoriteRestaurantImage.setVisibility(View.VISIBLE);
        AdditiveAnimator.animate(collectionFragment.favoritesLayout).setDuration(400L).height((int) (this.scale * 60.0f)).start();
        // The 3000 ms start delay makes the close begin after the 400 ms opening has finished, so
        // the banner stays open for about 2.6 s. The end action does nothing.
        AdditiveAnimator.animate(collectionFragment.favoritesLayout).setDuration(400L).height(0).setStartDelay(3000L).addEndAction(new AnimationEndListener() {

            @Override
            public final void onAnimationEnd(boolean wasCancelled) {
            }
        }).start();
    }

    @Override
    public final void onError() {
        CollectionFragment collectionFragment = this.fragment;
        // The image view is hidden, but the banner still opens and closes just as on success.
        collectionFragment.favoriteRestaurantImage.setVisibility(View.GONE);
        AdditiveAnimator.animate(collectionFragment.favoritesLayout).setDuration(400L).height((int) (this.scale * 60.0f)).start();
        AdditiveAnimator.animate(collectionFragment.favoritesLayout).setDuration(400L).height(0).setStartDelay(3000L).addEndAction(new AnimationEndListener() {

            @Override
            public final void onAnimationEnd(boolean wasCancelled) {
            }
        }).start();
    }
}
