package com.alvero.adapter;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Shows a restaurant card's cover once it loads, or keeps the placeholder when it fails.
 */
final class CardImageCallback implements Callback {
    private final RestaurantChainAdapter.RestaurantViewHolder holder;

    CardImageCallback(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.restaurantImage.setVisibility(View.VISIBLE);
        holder.noImagePlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        holder.restaurantImage.setVisibility(View.GONE);
        holder.noImagePlaceholder.setVisibility(View.VISIBLE);
    }
}
