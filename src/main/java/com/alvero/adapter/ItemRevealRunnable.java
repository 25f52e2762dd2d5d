/*
 * Switches a restaurant row into its button mode. It stops the outer list from scrolling, swaps
 * the heart for the collections layout and hides the description, distance and open-status texts.
 * It then fades in the slide hint and starts the share, collection and favorite button animations.
 * While the adapter's buttonsRevealed flag is true, later runs do nothing.
 */
package com.alvero.adapter;

import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.alvero.utility.ScrollLockRecyclerView;

/**
 * Locks scrolling and reveals the share, collection and favorite buttons of a restaurant item.
 */
final class ItemRevealRunnable implements Runnable {
    private final RestaurantChainAdapter adapter;
    private final RestaurantChainAdapter.RestaurantViewHolder holder;

    ItemRevealRunnable(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        final RestaurantChainAdapter adapter = this.adapter;
        final RestaurantChainAdapter.RestaurantViewHolder holder = this.holder;
        if (!adapter.buttonsRevealed) {

            ((ScrollLockRecyclerView) adapter.recyclerView).scrollEnabled = false;

            holder.heartContainer.setVisibility(View.GONE);
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            // Alpha is set to zero at once before the view is shown, so the 200 ms fade below
            // starts from transparent.
            AdditiveAnimator.animate(holder.slideFingerText).setDuration(0L).alpha(0.0F).start();
            holder.descriptionText.setVisibility(View.INVISIBLE);
            holder.distanceText.setVisibility(View.INVISIBLE);
            holder.openStatusText.setVisibility(View.INVISIBLE);
            holder.slideFingerText.setVisibility(View.VISIBLE);
            AdditiveAnimator.animate(holder.slideFingerText).setDuration(200L).alpha(1.0F).start();
            adapter.animateShareButton(holder.shareButtonBackground, holder.shareButtonIcon, holder.shareButton, 400, 1000);
            adapter.animateCollectionButton(holder.collectionButtonBackground, holder.collectionButtonIcon, holder.collectionButton, 300, 1000);
            adapter.animateFavoriteButton(holder.favoriteButtonBackground, holder.favoriteButtonIcon, holder.favoriteButton, 200, 1000);
            // The flag is set only after every animation has been started.
            adapter.buttonsRevealed = true;
        }
    }
}
