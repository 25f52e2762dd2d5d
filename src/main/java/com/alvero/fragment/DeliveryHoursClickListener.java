/*
 * Toggles the delivery hours section on each click: the expanded table and the collapsed row swap
 * visibility, and the arrow turns to 180 degrees or back to 0.
 */
package com.alvero.fragment;

import android.view.View;

/**
 * Expands or collapses the delivery hours table.
 */
class DeliveryHoursClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;

    DeliveryHoursClickListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Anything but VISIBLE, INVISIBLE included, counts as collapsed, so the click expands.
        boolean expand = fragment.deliveryHoursExpanded.getVisibility() != View.VISIBLE;
        fragment.deliveryHoursExpanded.setVisibility(expand ? View.VISIBLE : View.GONE);
        fragment.deliveryHoursUnexpanded.setVisibility(expand ? View.GONE : View.VISIBLE);
        fragment.deliveryHoursArrow.setRotation(expand ? 180.0f : 0.0f);
    }
}
