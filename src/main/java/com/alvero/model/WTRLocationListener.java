/*
 * Receives a Google Places Place result and supplies a Context.
 */
package com.alvero.model;

import android.content.Context;

import com.google.android.gms.location.places.Place;

public interface WTRLocationListener {
    public void onPlaceCallback(Place place);
    public Context getContext();
}
