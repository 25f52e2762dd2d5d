/*
 * Opens RestaurantInfoActivity for a restaurant tapped in CollectionFragment's restaurant-week
 * list, passing its id as the "restaurant_id" extra.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.adapter.RestaurantAdapter;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.waitrmenumodel.WTRRestaurant;

final class RestaurantWeekClickListener implements RestaurantAdapter.ItemClickListener {
    private final CollectionFragment fragment;

    @Override
    public final void onRestaurantClick(WTRRestaurant restaurant, int restaurantPosition) {
        CollectionFragment collectionFragment = this.fragment;
        Bundle bundle = new Bundle();
        // Only the id goes into the bundle; the info screen gets no other restaurant fields from
        // here.
        bundle.putLong("restaurant_id", restaurant.id);
        Intent intent = new Intent(collectionFragment.getActivity(), RestaurantInfoActivity.class);
        intent.putExtras(bundle);
        // The click is logged with the source "restaurant_week" and its list position before the
        // activity starts.
        AnalyticsSDKHelper.getInstance(collectionFragment.getActivity()).logRestaurantClicked(restaurant, "restaurant_week", restaurantPosition, collectionFragment.getActivity());
        collectionFragment.getActivity().startActivity(intent);
    }

    RestaurantWeekClickListener(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }
}
