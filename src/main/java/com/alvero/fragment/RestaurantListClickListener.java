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
        // 67108864 is FLAG_ACTIVITY_CLEAR_TOP: an existing RestaurantListActivity in the task is
        // reused and activities above it finish.
        intent.addFlags(67108864);
        collectionFragment.startActivity(intent);
    }

    RestaurantListClickListener(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }
}
