/*
 * Opens CollectionActivity when a collection in CollectionListFragment's adapter is tapped,
 * passing the collection's id as a String extra in a Bundle.
 */
package com.alvero.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.alvero.activity.CollectionActivity;
import com.alvero.adapter.CollectionAdapter;
import com.alvero.model.collectionmodels.Collection;

final class OpenCollectionCallback implements CollectionAdapter.CollectionClickListener {

    private final CollectionListFragment fragment;
    OpenCollectionCallback(CollectionListFragment fragment) { this.fragment = fragment;}

    @Override
    public final void onCollectionClick(Collection collection) {
        CollectionListFragment thisFragment = this.fragment;

        // A null collection or one without collection info is ignored, so nothing opens.
        if (collection == null || collection.getCollectionInfo() == null) { return; }
        Intent collectionIntent;
        Bundle bundle = new Bundle();
        bundle.putString("com.alvero.fragments.collection_fragment_collectionid", collection.getCollectionInfo().getId());
        collectionIntent = new Intent(thisFragment.getActivity(), CollectionActivity.class);
        collectionIntent.putExtras(bundle);
        // Started from the fragment's activity, so the fragment must still be attached when the
        // tap arrives.
        thisFragment.getActivity().startActivity(collectionIntent);
    }
}
