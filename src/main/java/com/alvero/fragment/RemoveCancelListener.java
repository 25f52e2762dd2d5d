/*
 * Cancel-button handler for the delete confirmation. It takes no action, and the dialog closes on
 * its own after the click.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

final class RemoveCancelListener implements DialogInterface.OnClickListener {
  final RemoveNumberClickListener listener;

  RemoveCancelListener(RemoveNumberClickListener listener) {
    this.listener = listener;
  }

  @Override public void onClick(DialogInterface dialog, int which) {

  }
}
