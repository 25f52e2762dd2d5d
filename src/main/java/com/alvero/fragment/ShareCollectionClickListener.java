/*
 * Shares the fragment's current collection. It builds a deep link with the collection's id and
 * passes it to LinkShortener, with ShareLinkCallback, which also receives the full link, handling
 * the result.
 */
package com.alvero.fragment;

import android.view.View;

import io.shortlink.LinkShortener;

final class ShareCollectionClickListener implements View.OnClickListener {

    private final CollectionListFragment fragment;
    ShareCollectionClickListener(CollectionListFragment fragment) { this.fragment = fragment; }
    @Override
    public final void onClick(View view) {
        CollectionListFragment thisFragment = this.fragment;
        // The fragment's collection and its info must both be set when this is clicked, since the
        // id is read directly.
        final String shareLink = "https://go.dinely.example/Aorq/TIl76GxGHE?%24deeplink_path=collections&collection_id=" + thisFragment.collection.getCollectionInfo().getId();

        LinkShortener.shorten(shareLink, new ShareLinkCallback(thisFragment, shareLink));
    }
}
