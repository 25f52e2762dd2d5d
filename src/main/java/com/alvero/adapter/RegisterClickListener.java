/*
 * Handles a dialog button by starting RegisterActivity from the adapter's context, with the
 * account_created_return_to extra set to 0. The activity starts from the adapter's context field,
 * so that context must be set before the button is pressed.
 */
package com.alvero.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvero.activity.RegisterActivity;

final class RegisterClickListener implements DialogInterface.OnClickListener {
    private final RestaurantChainAdapter adapter;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestaurantChainAdapter adapter = this.adapter;
        Intent intent = new Intent(adapter.context, RegisterActivity.class);
        intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
        adapter.context.startActivity(intent);
    }

    RegisterClickListener(RestaurantChainAdapter adapter) {
        this.adapter = adapter;
    }
}
