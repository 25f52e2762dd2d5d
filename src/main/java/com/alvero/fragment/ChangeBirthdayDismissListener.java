/*
 * Neutral-button handler for the invalid-input dialog. It does nothing itself, because pressing
 * any dialog button already closes the dialog.
 */
package com.alvero.fragment;

import android.content.DialogInterface;

final class ChangeBirthdayDismissListener implements DialogInterface.OnClickListener {
    final ChangeBirthdaySaveClickListener clickListener;

    ChangeBirthdayDismissListener(ChangeBirthdaySaveClickListener saveClickListener) {
        this.clickListener = saveClickListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
