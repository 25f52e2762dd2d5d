package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

/**
 * A dialog's "see the menu" button: closes the dialog and opens the menu to look at.
 */
class ComingSoonSeeMenuClickListener implements View.OnClickListener {
    private final RestaurantInfoFragment fragment;
    private final Button button;
    private final AlertDialog dialog;

    ComingSoonSeeMenuClickListener(RestaurantInfoFragment fragment, Button button, AlertDialog dialog) {
        this.fragment = fragment;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        dialog.dismiss();
        MenuClickListener.openMenu(fragment);
    }
}
