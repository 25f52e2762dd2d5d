package com.alvero.adapter;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Shows a campaign banner's image once it loads and hides it when it fails.
 */
final class CampaignImageCallback implements Callback {
    private final RestaurantChainAdapter.RestaurantViewHolder holder;

    CampaignImageCallback(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.campaignImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError() {
        holder.campaignImage.setVisibility(View.GONE);
    }
}
