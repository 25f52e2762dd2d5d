/*
 * On click, shows the edit fragment's loading view and asks RestaurantsService to delete the
 * current collection by its id. The outcome goes to DeleteCollectionSubscriber.
 */
package com.alvero.fragment;

import android.view.View;

import com.alvero.service.retrofit.restaurantsapi.RestaurantsService;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class CollectionRefreshClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment collectionEditFragment = this.fragment;
        collectionEditFragment.loadingView.setVisibility(View.VISIBLE);
        // The request runs on a new thread, and results are observed on the main thread so the
        // subscriber can touch the fragment's views.
        RestaurantsService.getInstance().deleteCollection(collectionEditFragment.collection.getCollectionInfo().getId()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteCollectionSubscriber(collectionEditFragment));
    }

    CollectionRefreshClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
