/*
 * Dialog button handler that hides the dialog and then pulses the button, with no check that the
 * fragment is still attached.
 */
package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

final class HideDialogClickListener implements View.OnClickListener {
    final /* synthetic */ Button button;
    final /* synthetic */ AlertDialog dialog;
    final /* synthetic */ OrderReviewFragment fragment;

    HideDialogClickListener(OrderReviewFragment orderReviewFragment, AlertDialog alertDialog, Button button) {
        this.fragment = orderReviewFragment;
        this.dialog = alertDialog;
        this.button = button;
    }

    public final void onClick(View view) {
        // hide() keeps the dialog object alive for a later show(), unlike the dismiss() calls in
        // the other button listeners.
        this.dialog.hide();
        this.button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }
}
