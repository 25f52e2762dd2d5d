package com.alvero.adapter;

import com.alvero.waitrmenumodel.WTRRestaurant;

/**
 * Same steps as RestaurantRefreshRunnable: reloads the chain list, then redraws every row.
 */
final class RestaurantReloadRunnable implements Runnable {


  private final RestaurantListAdapter2 adapter;


  RestaurantReloadRunnable(RestaurantListAdapter2 adapter) {
    this.adapter = adapter;
  }


  @Override
  public void run() {
    RestaurantListAdapter2 adapter = this.adapter;

    adapter.restaurantChains = WTRRestaurant.getChains(true);
    adapter.notifyDataSetChanged();
  }
}
