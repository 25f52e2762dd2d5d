/*
 * Click handler for a dialog used by OrderStatusFragment: it plays a keyboard-tap haptic on the
 * clicked view, then dismisses the AlertDialog passed in at construction.
 */
package com.alvero.fragment;

import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final OrderStatusFragment fragment;
    final AlertDialog dialog;

    DismissOnClickListener(OrderStatusFragment fragment, AlertDialog alertDialog) {
        this.fragment = fragment;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        dialog.dismiss();
    }
}
