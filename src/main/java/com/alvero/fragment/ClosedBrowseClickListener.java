package com.alvero.fragment;

import android.widget.Button;

/**
 * The closed dialog's browse button: back to the restaurant list.
 */
final class ClosedBrowseClickListener extends ComingSoonBackLaterClickListener {

    ClosedBrowseClickListener(RestaurantInfoFragment fragment, Button button) {
        super(fragment, button);
    }
}
