package com.alvero.customui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map on the restaurant info screen: a MapView placed in its layout at a fixed height.
 */
public class WTRFixedMapView extends MapView {

    public WTRFixedMapView(Context context) {
        super(context);
    }

    public WTRFixedMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
