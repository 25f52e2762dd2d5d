/*
 * Receives the delivery-area list for the info screen and passes it to
 * RestaurantInfoFragment.addRestaurantMapData. That method always gets a list: the body, or an
 * empty list on an error or a null body.
 */
package com.alvero.fragment;

import android.util.Log;

import com.alvero.model.deliverymodels.DeliveryArea;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Draws the restaurant's delivery areas and hours once they arrive; without them the map still
 * gets the restaurant's marker.
 */
final class DeliveryAreasCallback extends Subscriber<Response<List<DeliveryArea>>> {
    private final RestaurantInfoFragment fragment;

    DeliveryAreasCallback(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.e("DeliveryAreas", "Failed to get delivery areas", e);
        // isAdded guards both paths, since the response can arrive after the fragment has left its
        // activity.
        if (fragment.isAdded()) {
            RestaurantInfoFragment.addRestaurantMapData(fragment, new ArrayList<DeliveryArea>());
        }
    }

    @Override
    public void onNext(Response<List<DeliveryArea>> response) {
        if (fragment.isAdded()) {
            List<DeliveryArea> areas = response.body();
            RestaurantInfoFragment.addRestaurantMapData(fragment, areas != null ? areas : new ArrayList<DeliveryArea>());
        }
    }
}
