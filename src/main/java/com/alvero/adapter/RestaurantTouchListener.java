/*
 * Sends every touch on a restaurant row to the adapter's handleTouch, together with that row's
 * holder and the restaurant captured when the listener was made.
 */
package com.alvero.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.alvero.waitrmenumodel.WTRRestaurant;

final class RestaurantTouchListener implements View.OnTouchListener {
    private final RestaurantChainAdapter adapter;
    private final RestaurantChainAdapter.RestaurantViewHolder holder;
    private final WTRRestaurant restaurant;

    RestaurantTouchListener(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder, WTRRestaurant restaurant) {
        this.adapter = adapter;
        this.holder = holder;
        this.restaurant = restaurant;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A true result consumes the event, so the view's own click handling does not receive it.
        return adapter.handleTouch(holder, restaurant, event);
    }
}
