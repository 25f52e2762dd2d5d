/*
 * Receives the result of a Picasso image load and, whether the load succeeds or fails, adds one
 * marker for the restaurant to the fragment's map. The marker image comes from a custom marker
 * view built from the fragment's pin bitmap and the loaded image.
 */
package com.alvero.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.alvero.customui.WTRCustomMarkerView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Puts the restaurant's marker on the info map once its image has loaded: the pin with the image,
 * or the plain pin when the image fails.
 */
final class RestaurantImageTarget implements Target {
    private final RestaurantInfoFragment fragment;

    RestaurantImageTarget(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        addMarker(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        addMarker(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    private void addMarker(Bitmap image) {
        // The load can finish after the map is gone or the fragment is detached; in either case no
        // marker is added.
        if (fragment.map == null || !fragment.isAdded()) {
            return;
        }
        Bitmap markerBitmap = new WTRCustomMarkerView(fragment.getActivity(), fragment.pinBitmap, image)
                .getMarkerBitmap();
        // The anchor puts the restaurant's position at the pin's bottom edge, 30% of its width in
        // from the left.
        fragment.map.addMarker(new MarkerOptions()
                .position(fragment.restaurant.getLatLng()).anchor(0.3F, 1.0F)
                .title(fragment.restaurant.name)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }
}
