package com.alvero.fragment;

/**
 * A tap on the collapsed delivery row (today's hours) expands the table like the header does.
 */
final class DeliveryUnexpandedClickListener extends DeliveryHoursClickListener {

    DeliveryUnexpandedClickListener(RestaurantInfoFragment fragment) {
        super(fragment);
    }
}
