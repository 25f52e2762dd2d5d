/*
 * Handles a tap on a restaurant in a chain's inner list by starting RestaurantInfoActivity for
 * that restaurant from the outer adapter's context, after logging the tap.
 */
package com.alvero.adapter;

import android.content.Intent;
import android.os.Bundle;

import com.alvero.activity.RestaurantInfoActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.waitrmenumodel.WTRRestaurant;

final class ChainRestaurantClickListener implements RestaurantListAdapter.OnRestaurantClickListener {
  private final RestaurantChainAdapter adapter;

  ChainRestaurantClickListener(RestaurantChainAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onRestaurantClick(WTRRestaurant restaurant, int listPosition) {
    RestaurantChainAdapter adapter = this.adapter;

    //Define bundle data for restaurant detail activity (the restaurant's id)
    Bundle bundle = new Bundle();
    // The detail screen receives only the restaurant's id, under restaurant_id.
    bundle.putLong("restaurant_id", restaurant.id);

    //Start restaurant detail Activity
    Intent intent = new Intent(adapter.context, RestaurantInfoActivity.class);
    intent.putExtras(bundle);

    //Log analytic before activity launching
    AnalyticsSDKHelper analyticsHelper = AnalyticsSDKHelper.getInstance(adapter.context);
    // The tap is logged before startActivity, with the fixed source label "chain restaurant" and
    // the tapped position within the inner list.
    analyticsHelper.logRestaurantClicked(restaurant, "chain restaurant", listPosition, adapter.context);

    adapter.context.startActivity(intent);
  }
}
