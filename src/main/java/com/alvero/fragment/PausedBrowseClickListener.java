package com.alvero.fragment;

import android.widget.Button;

/**
 * The paused dialog's browse button: back to the restaurant list.
 */
final class PausedBrowseClickListener extends ComingSoonBackLaterClickListener {

    PausedBrowseClickListener(RestaurantInfoFragment fragment, Button button) {
        super(fragment, button);
    }
}
