/*
 * Handles the OK button of the driver modal: it returns to the restaurant list, then dismisses the
 * dialog.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.facebook.FacebookSdk;
import com.alvero.activity.RestaurantListActivity;

final class DriverDialogOkListener implements View.OnClickListener {
  final BecomeADriverFragment fragment;
  final AlertDialog dialog;

  public DriverDialogOkListener(BecomeADriverFragment f, AlertDialog d) {
    fragment = f;
    dialog = d;
  }

  @Override public void onClick(View v) {
    v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    // Built with the application context held by the Facebook SDK, and then started through the
    // fragment.
    Intent i = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);

    //Clear the activities above the restaurant list
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    fragment.startActivity(i);

    dialog.dismiss();
  }
}
