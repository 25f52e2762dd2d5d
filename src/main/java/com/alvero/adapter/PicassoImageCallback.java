/*
 * Receives the result of the Picasso cover-image load started in
 * CollectionAdapter.onBindViewHolder and switches the row between the loaded image and its
 * placeholder.
 */
package com.alvero.adapter;

import android.view.View;

import com.squareup.picasso.Callback;

final class PicassoImageCallback implements Callback {
    final CollectionAdapter adapter;
    /**
     * The row whose two image views are toggled when the load finishes.
     */
    final CollectionAdapter.CollectionViewHolder viewHolder;

    PicassoImageCallback(CollectionAdapter collectionAdapter, CollectionAdapter.CollectionViewHolder collectionViewHolder) {
        this.adapter = collectionAdapter;
        this.viewHolder = collectionViewHolder;
    }

    // Shows the cover image and hides the placeholder
    @Override
    public void onSuccess() {
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.noImage.setVisibility(View.GONE);
    }

    // Hides the cover image and shows the placeholder
    @Override
    public void onError() {
        viewHolder.image.setVisibility(View.GONE);
        viewHolder.noImage.setVisibility(View.VISIBLE);
    }
}
