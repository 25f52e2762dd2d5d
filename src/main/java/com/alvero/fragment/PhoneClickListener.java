/*
 * Builds a tel: URI from the restaurant's phone field and starts the dialer, which only fills in
 * the number and does not place the call.
 */
package com.alvero.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialer with the restaurant's phone number.
 */
final class PhoneClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;

    PhoneClickListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without an app that handles ACTION_DIAL, the tap does nothing.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.restaurant.phone)));
        } catch (ActivityNotFoundException e) {
            // no dialer on this device
        }
    }
}
