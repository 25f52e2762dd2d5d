package com.alvero.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * A tap on the info screen's map opens the restaurant in a maps app, as a tap on its address does.
 */
final class MapInteractionListener implements GoogleMap.OnMapClickListener {
    private final RestaurantInfoFragment fragment;

    MapInteractionListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMapClick(LatLng point) {
        AddressClickListener.showOnMap(fragment);
    }
}
