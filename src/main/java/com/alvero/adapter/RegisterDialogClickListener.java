/*
 * Dialog button handler that opens RegisterActivity from the adapter's context.
 */
package com.alvero.adapter;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvero.activity.RegisterActivity;

final class RegisterDialogClickListener implements DialogInterface.OnClickListener {


    private final RestaurantChainAdapter adapter;


    RegisterDialogClickListener(RestaurantChainAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        RestaurantChainAdapter adapter = this.adapter;

        Intent registerIntent = new Intent(adapter.context, RegisterActivity.class);
        // The return-to extra is sent with the value 0.
        registerIntent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", 0);
        adapter.context.startActivity(registerIntent);
    }
}
