/*
 * Replaces the adapter's chain list with WTRRestaurant.getChains(true) and redraws every row,
 * wrapped as a Runnable so that it can be posted to run later.
 */
package com.alvero.adapter;

import com.alvero.waitrmenumodel.WTRRestaurant;

final class RestaurantRefreshRunnable implements Runnable {


    private final RestaurantChainAdapter adapter;


    RestaurantRefreshRunnable(RestaurantChainAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void run() {
        RestaurantChainAdapter adapter = this.adapter;

        adapter.restaurantChains = WTRRestaurant.getChains(true);
        // No finer change is known, so every row is rebound.
        adapter.notifyDataSetChanged();
    }
}
