/*
 * Neutral-button handler for the invalid-input dialog. It does nothing, since pressing a dialog
 * button already closes the dialog.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

final class ChangeEmailDismissListener implements DialogInterface.OnClickListener {
    final ChangeEmailSaveClickListener clickListener;

    ChangeEmailDismissListener(ChangeEmailSaveClickListener saveClickListener) {
        this.clickListener = saveClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
