/*
 * Builds a geo URI from the fragment's restaurant and starts whichever app handles ACTION_VIEW for
 * it. The click listener and the static showOnMap share one path, and showOnMap needs only the
 * fragment.
 */
package com.alvero.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the restaurant's address in a maps app.
 */
final class AddressClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;

    AddressClickListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        showOnMap(fragment);
    }

    static void showOnMap(RestaurantInfoFragment fragment) {
        // For example, "1 Main St", "Austin", "TX" and "78701" give "1 Main St, Austin, TX 78701";
        // a null part is concatenated as "null".
        String query = fragment.restaurant.getAddressText() + ", " + fragment.restaurant.city + ", "
                + fragment.restaurant.state + " " + fragment.restaurant.zipCode;
        // The coordinates place the map, and q asks it to search the address; Uri.encode escapes
        // the spaces and commas.
        Uri uri = Uri.parse("geo:" + fragment.restaurant.latitude + "," + fragment.restaurant.longitude
                + "?q=" + Uri.encode(query));
        try {
            // A device with no app for geo URIs throws here; the catch turns the click into a
            // no-op.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // no maps app on this device
        }
    }
}
