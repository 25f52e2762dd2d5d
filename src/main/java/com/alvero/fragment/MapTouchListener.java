package com.alvero.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the info screen's scroll view from taking the touches that move the map.
 */
final class MapTouchListener implements View.OnTouchListener {
    private final RestaurantInfoFragment fragment;

    MapTouchListener(RestaurantInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        fragment.scrollView.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
                && action != MotionEvent.ACTION_CANCEL);
        return false;
    }
}
