/*
 * Handles a dialog button tap by sending the owning fragment down its placeOrder path and closing
 * the dialog. The keyboard-tap haptic pulse is played on the stored button, not on the view passed
 * to onClick. The fragment, button and dialog are all fixed at construction.
 */
package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;

final class DismissAndRecheckClickListener implements View.OnClickListener {
    final /* synthetic */ Button button;
    final /* synthetic */ AlertDialog dialog;
    final /* synthetic */ OrderReviewFragment fragment;

    DismissAndRecheckClickListener(OrderReviewFragment orderReviewFragment, Button button, AlertDialog alertDialog) {
        this.fragment = orderReviewFragment;
        this.button = button;
        this.dialog = alertDialog;
    }

    public final void onClick(View view) {
        // Does nothing once the fragment is detached. Otherwise placeOrder runs before the dialog
        // is dismissed.
        if (this.fragment.isAdded()) {
            this.button.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
            this.fragment.placeOrder();
            this.dialog.dismiss();
        }
    }
}
