package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

/**
 * Closes the search distance dialog without saving anything.
 */
final class SearchDistanceCancelListener implements View.OnClickListener {
    private final SettingsFragment fragment;
    private final AlertDialog dialog;
    private final Button button;

    SearchDistanceCancelListener(SettingsFragment settingsFragment, AlertDialog dialog, Button cancelButton) {
        this.fragment = settingsFragment;
        this.dialog = dialog;
        this.button = cancelButton;
    }

    @Override
    public void onClick(View v) {
        // hide() keeps this dialog instance, and the settings card builds a new dialog on each
        // open.
        dialog.hide();
        button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
