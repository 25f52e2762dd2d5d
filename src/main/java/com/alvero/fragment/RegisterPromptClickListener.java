/*
 * Dialog choice that opens RegisterActivity from the fragment's activity, passing the int 1 under
 * the account-created return-to key.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvero.activity.RegisterActivity;

final class RegisterPromptClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;

    RegisterPromptClickListener(OrderReviewFragment orderReviewFragment) {
        this.fragment = orderReviewFragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(this.fragment.getActivity(), RegisterActivity.class);
        // The receiving side reads this int by the full key string, so the key and the value must
        // stay in step with it.
        intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 1);
        this.fragment.startActivity(intent);
    }
}
