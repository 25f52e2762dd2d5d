/*
 * Dialog choice that returns to RestaurantListActivity, using the Facebook SDK's application
 * context to build the intent.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.alvero.activity.RestaurantListActivity;

final class GoToRestaurantListClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;

    GoToRestaurantListClickListener(OrderReviewFragment orderReviewFragment) {
        this.fragment = orderReviewFragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
        // CLEAR_TOP removes any activities sitting above an existing RestaurantListActivity, so
        // going back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.fragment.startActivity(intent);
    }
}
