/*
 * Neutral-button handler for the invalid-input alert. It takes no action because an alert closes
 * itself when one of its buttons is tapped.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

final class InvalidInputDismissListener implements DialogInterface.OnClickListener {
  final SaveClickListener listener;

  InvalidInputDismissListener(SaveClickListener listener) {
    this.listener = listener;
  }

  @Override public void onClick(DialogInterface dialog, int which) {

  }
}
