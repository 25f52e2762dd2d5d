/*
 * Process-wide holder for a list of campaigns and a cancelled flag, reached through one lazily
 * created instance. Callers store the list with setCampaigns; hasValidCampaign and
 * getValidCampaign then scan it for entries whose disabled flag is false. Nothing here loads
 * campaigns, so both checks report nothing until a list has been set. The cancelled flag is stored
 * and returned as given, with no link to the list.
 */
package com.alvero.model;

import com.alvero.model.donationmodels.Campaign;

import java.util.List;

public class CampaignHelper {

    private static CampaignHelper sInstance;
    private List<Campaign> mCampaigns;
    private boolean mCancelled = false;

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance; the
     * getters and setters take no lock.
     */
    public static CampaignHelper getInstance() {

        synchronized (CampaignHelper.class) {
            if (sInstance == null) {
                sInstance = new CampaignHelper();
            }
            return sInstance;
        }
    }

    private CampaignHelper() {}

    public List<Campaign> getCampaigns() {
        return mCampaigns;
    }

    public void setCampaigns(final List<Campaign> campaigns) {
        mCampaigns = campaigns;
    }

    public void setCancelled(final boolean cancelled) {
        mCancelled = cancelled;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean hasValidCampaign() {
        if (mCampaigns == null || mCampaigns.size() == 0) {
            return false;
        }

        boolean valid = false;
        for (Campaign campaign : mCampaigns) {
            // The loop keeps going after a match, so the result is true if any entry is enabled,
            // e.g. [disabled, enabled, disabled] gives true.
            if (!campaign.getIsDisabled()) {
                valid = true;
            }
        }
        return valid;
    }

    public Campaign getValidCampaign() {
        if (mCampaigns == null || mCampaigns.size() == 0) {
            return null;
        }

        // Scans from the end, so the last enabled campaign wins: for [enabled A, enabled B,
        // disabled C] it returns B.
        for (int i = mCampaigns.size() - 1; i >= 0; i--) {
            if (!mCampaigns.get(i).getIsDisabled()) {
                return mCampaigns.get(i);
            }
        }

        return null;
    }
}
