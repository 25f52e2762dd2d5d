/*
 * Handles the remove button on the phone form by asking for confirmation in an alert. The Ok
 * button leads to RemoveConfirmListener, which sends the delete, and Cancel leads to
 * RemoveCancelListener.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.alvero.R;

final class RemoveNumberClickListener implements View.OnClickListener {
  final AddTelephoneFragment fragment;
  final View anchorView;

  RemoveNumberClickListener(AddTelephoneFragment fragment, View anchorView) {
    this.fragment = fragment;
    this.anchorView = anchorView;
  }

  @Override public void onClick(View v) {
    // The haptic feedback comes from the form's root view, not from the pressed button.
    anchorView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    new AlertDialog.Builder(fragment.getActivity())
        .setTitle("Delete Number")
        .setMessage("Are you sure you want to edit this number?")
        .setIcon(R.drawable.alert_dialog_icon)
        .setPositiveButton("Ok", new RemoveConfirmListener(this))
        .setNegativeButton("Cancel", new RemoveCancelListener(this))
        .create()
        .show();
  }
}
