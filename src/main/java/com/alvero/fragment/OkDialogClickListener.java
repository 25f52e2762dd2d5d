/*
 * Click handler for the OK button of the failed-card dialog; it does nothing, so pressing OK only
 * dismisses the dialog.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

class OkDialogClickListener implements DialogInterface.OnClickListener {
    private final AddCreditCardFragment fragment;
    OkDialogClickListener(AddCreditCardFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
