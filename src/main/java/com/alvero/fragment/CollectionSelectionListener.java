/*
 * Reacts to a restaurant being added to or removed from a collection in CollectionFragment. It
 * instantly collapses the fragment's favorites panel and shows either the added or the removed
 * layout. It picks wording for the favorites list or for other collections, then loads the
 * restaurant's cover into the panel image.
 */
package com.alvero.fragment;

import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.alvero.R;
import com.alvero.adapter.RestaurantAdapter;
import com.alvero.model.collectionmodels.Collection;
import com.alvero.waitrmenumodel.WTRRestaurant;

final class CollectionSelectionListener implements RestaurantAdapter.FavoriteListener {
    private final CollectionFragment fragment;

    @Override
    public final void onFavoriteChanged(boolean added, WTRRestaurant restaurant, Collection collection) {
        CollectionFragment collectionFragment = this.fragment;
        // The favorites list is recognised only by this exact title; any other title, however
        // similar, gets the generic collection wording.
        boolean isFavorites = collection.getCollectionInfo().getTitle().equals("My Favorites");
        float density = collectionFragment.getActivity().getResources().getDisplayMetrics().density;
        // A null restaurant leaves the panel and its texts untouched.
        if (restaurant != null) {
            // Cancelling first keeps any running height animation from overriding the instant
            // collapse to height 0 that follows.
            AdditiveAnimator.cancelAnimations(collectionFragment.favoritesLayout);
            AdditiveAnimator.animate(collectionFragment.favoritesLayout).setDuration(0L).height(0).start();
            // added decides which message and layout pair shows; the favorites check only changes
            // which string fills it.
            if (added) {
                if (isFavorites) {
                    collectionFragment.addToCollectionTextView.setText(R.string.restaurant_list_collections_drop_down_favorites);
                } else {
                    collectionFragment.addToCollectionTextView.setText(R.string.restaurant_list_collections_drop_down_collection);
                }
                // Exactly one of the add and remove layouts shows.
                collectionFragment.addToFavoritesLayout.setVisibility(View.VISIBLE);
                collectionFragment.removeFromFavoritesLayout.setVisibility(View.GONE);
            } else {
                if (isFavorites) {
                    collectionFragment.removedFromCollectionTextView.setText(R.string.restaurant_list_collections_drop_down_favorites);
                } else {
                    collectionFragment.removedFromCollectionTextView.setText(R.string.restaurant_list_collections_drop_down_collection);
                }
                collectionFragment.addToFavoritesLayout.setVisibility(View.GONE);
                collectionFragment.removeFromFavoritesLayout.setVisibility(View.VISIBLE);
            }
            // MemoryPolicy.NO_CACHE keeps Picasso from reading the cover from its memory cache.
            // The screen density is passed to ImageLoadCallback.
            Picasso.with(collectionFragment.getActivity()).load(restaurant.coverUrl).resize(0, 640).onlyScaleDown().memoryPolicy(MemoryPolicy.NO_CACHE).into(collectionFragment.favoriteRestaurantImage, new ImageLoadCallback(collectionFragment, density));
        }
    }

    CollectionSelectionListener(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }
}
