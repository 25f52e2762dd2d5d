package com.alvero.fragment;

/**
 * A tap on the collapsed restaurant row (today's hours) expands the table like the header does.
 */
final class RestaurantUnexpandedClickListener extends RestaurantHoursClickListener {

    RestaurantUnexpandedClickListener(RestaurantInfoFragment fragment) {
        super(fragment);
    }
}
