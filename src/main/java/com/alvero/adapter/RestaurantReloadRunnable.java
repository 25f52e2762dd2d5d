/*
 * Does the same work as RestaurantRefreshRunnable: it replaces the adapter's chains with
 * WTRRestaurant.getChains(true) and redraws all rows.
 */
package com.alvero.adapter;

import com.alvero.waitrmenumodel.WTRRestaurant;

final class RestaurantReloadRunnable implements Runnable {


  private final RestaurantChainAdapter adapter;


  RestaurantReloadRunnable(RestaurantChainAdapter adapter) {
    this.adapter = adapter;
  }


  @Override
  public void run() {
    RestaurantChainAdapter adapter = this.adapter;

    adapter.restaurantChains = WTRRestaurant.getChains(true);
    adapter.notifyDataSetChanged();
  }
}
