/*
 * Cancels the campaign held by the CampaignHelper singleton when clicked, then hides the holder's
 * banner and removes one row from the adapter's restaurantChains list before redrawing the whole
 * list.
 */
package com.alvero.adapter;

import android.view.View;

import com.alvero.model.CampaignHelper;

final class CampaignCancelListener implements View.OnClickListener {
    private final RestaurantChainAdapter adapter;
    private final RestaurantChainAdapter.RestaurantViewHolder holder;
    private final int position;

    @Override
    public void onClick(View v) {
        RestaurantChainAdapter adapter = this.adapter;
        RestaurantChainAdapter.RestaurantViewHolder holder = this.holder;
        int position = this.position;

        CampaignHelper campaign = CampaignHelper.getInstance();
        campaign.setCancelled(true);
        holder.campaignBanner.setVisibility(View.GONE);
        // Removes by the index captured when the listener was built, not by the holder's current
        // adapter position.
        adapter.restaurantChains.remove(position);
        adapter.notifyDataSetChanged();
    }

    CampaignCancelListener(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

}
