/*
 * Toggles the restaurant hours section on each click: the expanded table and the collapsed row
 * swap visibility, and the arrow turns to 180 degrees or back to 0.
 */
package com.alvero.fragment;

import android.view.View;

/**
 * Expands or collapses the restaurant hours table.
 */
class RestaurantHoursClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;

    RestaurantHoursClickListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Anything but VISIBLE, INVISIBLE included, makes this click expand the table.
        boolean expand = fragment.restaurantHoursExpanded.getVisibility() != View.VISIBLE;
        fragment.restaurantHoursExpanded.setVisibility(expand ? View.VISIBLE : View.GONE);
        fragment.restaurantHoursUnexpanded.setVisibility(expand ? View.GONE : View.VISIBLE);
        fragment.restaurantHoursArrow.setRotation(expand ? 180.0f : 0.0f);
    }
}
