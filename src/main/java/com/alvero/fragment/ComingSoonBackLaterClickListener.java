package com.alvero.fragment;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

/**
 * A dialog's "come back later" / "browse" button: leaves the info screen for the restaurant list.
 */
class ComingSoonBackLaterClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;
    private final Button button;

    ComingSoonBackLaterClickListener(RestaurantInfoFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (fragment.isAdded()) {
            fragment.getActivity().finish();
        }
    }
}
