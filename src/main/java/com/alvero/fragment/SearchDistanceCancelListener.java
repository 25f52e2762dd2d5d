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
        // dismiss() releases this dialog instance, since the settings card builds a new dialog on each
        // open.
        dialog.dismiss();
        button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
