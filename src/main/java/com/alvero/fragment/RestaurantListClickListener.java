/*
 * Opens RestaurantListActivity. CollectionFragment attaches this listener to the button in its
 * no-restaurants layout, so it is the way out of an empty collection.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.view.View;

import com.alvero.activity.RestaurantListActivity;

final class RestaurantListClickListener implements View.OnClickListener {
    private final CollectionFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionFragment collectionFragment = this.fragment;
        Intent intent = new Intent(collectionFragment.getActivity(), RestaurantListActivity.class);
        // An existing RestaurantListActivity in the task is reused and activities above it finish.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        collectionFragment.startActivity(intent);
    }

    RestaurantListClickListener(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }
}
