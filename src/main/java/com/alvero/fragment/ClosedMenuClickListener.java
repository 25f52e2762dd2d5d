package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.widget.Button;

/**
 * The closed dialog's menu button: closes the dialog and opens the menu to look at.
 */
final class ClosedMenuClickListener extends ComingSoonSeeMenuClickListener {

    ClosedMenuClickListener(RestaurantInfoFragment fragment, Button button, AlertDialog dialog) {
        super(fragment, button, dialog);
    }
}
