/*
 * Fills the campaign layout from data cached in CampaignHelper; the intent carries only the
 * campaign id and the toolbar title. onCreate scans the cached campaigns for the matching id and
 * shows that campaign's billboard text and, when it has a URL, its image through Picasso. Up
 * navigation acts like back.
 */
package com.alvero.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.CampaignHelper;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.model.donationmodels.Promotion;
import com.squareup.picasso.Picasso;

/**
 * Shows a donation campaign: the one with the extra "campaign_id" among the campaigns the server
 * returned (CampaignHelper), under the toolbar title "campaign_toolbar_title".
 */
public class CampaignActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getIntent().getStringExtra("campaign_toolbar_title"));
        }

        final String campaignId = getIntent().getStringExtra("campaign_id");
        // Nothing cached yet: the layout keeps its defaults and no lookup is made.
        if (CampaignHelper.getInstance().getCampaigns() == null) {
            return;
        }
        for (Campaign campaign : CampaignHelper.getInstance().getCampaigns()) {
            final Promotion billboard = campaign.getPromotions().getBillboard();
            // A campaign with no billboard is skipped even when its id matches. equals is called
            // on the campaign's id, so a missing extra (null) never matches instead of throwing.
            if (campaign.getId().equals(campaignId) && billboard != null) {
                ((TextView) findViewById(R.id.campaign_billboard_description)).setText(billboard.getDescription());
                // A null or empty URL leaves the image view as laid out, and Picasso is not asked
                // to load anything.
                if (billboard.getImageUrl() != null && !billboard.getImageUrl().equals("")) {
                    Picasso.with(this).load(billboard.getImageUrl()).into((ImageView) findViewById(R.id.campaign_billboard_image));
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled after the back handling has run.
        onBackPressed();
        return true;
    }
}
