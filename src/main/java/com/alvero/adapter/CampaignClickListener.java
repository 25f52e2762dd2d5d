/*
 * Opens CampaignActivity for the campaign of the restaurant chain at a fixed list position, then
 * logs the click through AnalyticsSDKHelper. The position is captured when the listener is built.
 * The chain itself is looked up in the adapter's current restaurantChains only when the click
 * happens.
 */
package com.alvero.adapter;

import android.content.Intent;
import android.view.View;

import com.alvero.activity.CampaignActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.RestaurantChain;

final class CampaignClickListener implements View.OnClickListener {

    private final RestaurantChainAdapter adapter;
    private final int position;


    CampaignClickListener(RestaurantChainAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        RestaurantChainAdapter adapter = this.adapter;
        int position = this.position;

        //Get corresponding restaurant chain
        RestaurantChain chain = adapter.restaurantChains.get(position);
        Intent campaignIntent = new Intent(adapter.context, CampaignActivity.class);
        // The campaign's id and title go into the intent and are read again for the analytics call
        // below.
        campaignIntent.putExtra("campaign_id", chain.getCampaign().getId());
        campaignIntent.putExtra("campaign_toolbar_title", chain.getCampaign().getTitle());
        adapter.context.startActivity(campaignIntent);

        //Log analytics
        AnalyticsSDKHelper analyticsHelper = AnalyticsSDKHelper.getInstance(adapter.context);
        analyticsHelper.logCampaignRestaurantListClicked(chain.getCampaign().getId(), chain.getCampaign().getTitle());
    }
}
