package com.alvero.fragment;

import android.view.View;

/**
 * Despite the name, removes the collection image: encodedImage becomes empty, the image is hidden,
 * the placeholder shown and the dialog closed.
 */
final class ClearSearchClickListener implements View.OnClickListener {
    private final CollectionEditFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        CollectionEditFragment collectionEditFragment = this.fragment;
        collectionEditFragment.encodedImage = "";
        collectionEditFragment.collectionImageView.setVisibility(View.GONE);
        collectionEditFragment.noCollectionImageView.setVisibility(View.VISIBLE);
        collectionEditFragment.imageDialog.dismiss();
    }

    ClearSearchClickListener(CollectionEditFragment collectionEditFragment) {
        this.fragment = collectionEditFragment;
    }
}
