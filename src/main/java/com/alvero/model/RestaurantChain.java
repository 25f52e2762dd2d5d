/*
 * Groups restaurants under a chain id, together with a campaign. Equality compares chain ids,
 * except that two id-less chains of one restaurant each compare by restaurant id. A chain with an
 * empty restaurant list equals only itself.
 */
package com.alvero.model;

import com.google.common.base.Objects;
import com.alvero.model.donationmodels.Campaign;
import com.alvero.waitrmenumodel.WTRRestaurant;

import java.util.ArrayList;
import java.util.List;

public class RestaurantChain {
    private java.lang.String restaurantChainId = null;
    private List<WTRRestaurant> wtrRestaurants = new ArrayList<>();
    private Campaign mCampaign;

    /**
     * Starts a chain from one restaurant in a new list owned by this object.
     */
    public RestaurantChain(String restaurantChainId, WTRRestaurant restaurant, Campaign campaign) {
        this.restaurantChainId = restaurantChainId;
        wtrRestaurants = new ArrayList<>();
        wtrRestaurants.add(restaurant);
        mCampaign = campaign;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up here. The campaign stays null
     * until set.
     */
    public RestaurantChain(String restaurantChainId, List<WTRRestaurant> wtrRestaurants) {
        this.restaurantChainId = restaurantChainId;
        this.wtrRestaurants = wtrRestaurants;
    }

    public void setRestaurants(List<WTRRestaurant> wtrRestaurants) {
        this.wtrRestaurants = wtrRestaurants;
    }

    public List<WTRRestaurant> getRestaurants() {
        return wtrRestaurants;
    }

    public void setRestaurantChainId(String restaurantChainId) {
        this.restaurantChainId = restaurantChainId;
    }

    public Campaign getCampaign() {
        return mCampaign;
    }

    public void setCampaign(Campaign campaign) {
        mCampaign = campaign;
    }

    public String getRestaurantChainId() {
        return restaurantChainId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RestaurantChain that = (RestaurantChain) o;

        // The identity check above is the only way a chain with an empty list can be equal, even
        // if the ids match.
        if (that.getRestaurants().size() == 0 || this.getRestaurants().size() == 0) {
            return false;
        } else if (that.getRestaurants().size() == 1 && this.getRestaurants().size() == 1 && this.restaurantChainId == null && that.getRestaurantChainId() == null) {
            // Two id-less, single-restaurant chains match when their restaurants' id fields
            // compare equal with ==.
            return this.getRestaurants().get(0).id == that.getRestaurants().get(0).id;
        } else {
            // In every other case the ids decide, and two null ids count as equal. So two id-less
            // chains of two restaurants each are equal whatever restaurants they hold.
            return Objects.equal(restaurantChainId, that.getRestaurantChainId());
        }
    }

    @Override
    public int hashCode() {
        // Only the chain id is used: chains without an id may be equal whatever their restaurants.
        return Objects.hashCode(restaurantChainId);
    }
}
