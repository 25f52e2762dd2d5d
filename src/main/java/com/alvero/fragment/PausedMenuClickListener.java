package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.widget.Button;

/**
 * The paused dialog's menu button: closes the dialog and opens the menu to look at.
 */
final class PausedMenuClickListener extends ComingSoonSeeMenuClickListener {

    PausedMenuClickListener(RestaurantInfoFragment fragment, Button button, AlertDialog dialog) {
        super(fragment, button, dialog);
    }
}
