/*
 * Fills the fragment's delivery availability text from the availability request. The text is only
 * ever made visible, never hidden, so it stays as it was when neither branch applies.
 */
package com.alvero.fragment;

import android.view.View;

import com.alvero.R;
import com.alvero.model.deliverymodels.DeliveryAvailability;
import com.alvero.utility.HttpResponseException;

import java.util.Locale;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Tells whether the restaurant delivers to the current location: the fee when it does, the
 * server's reason when it does not.
 */
final class DeliveryAvailabilityCallback extends Subscriber<Response<DeliveryAvailability>> {
    private final RestaurantInfoFragment fragment;

    DeliveryAvailabilityCallback(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // Only an HttpResponseException with a message is shown, and its message is used as the
        // text. Any other error leaves the view untouched.
        if (fragment.isAdded() && e instanceof HttpResponseException && e.getMessage() != null) {
            fragment.deliveryAvailabilityText.setText(e.getMessage());
            fragment.deliveryAvailabilityText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNext(Response<DeliveryAvailability> response) {
        if (fragment.isAdded() && response.body() != null && response.body().getPrice() != null) {
            // The price fills the format string's placeholder; Locale.US fixes the number format
            // whatever the device locale.
            fragment.deliveryAvailabilityText.setText(String.format(Locale.US,
                    fragment.getString(R.string.restaurant_info_delivery_available), response.body().getPrice()));
            fragment.deliveryAvailabilityText.setVisibility(View.VISIBLE);
        }
    }
}
