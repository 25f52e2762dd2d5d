/*
 * Handles the result of a link shortening request for sharing a collection. Either outcome reaches
 * share, which builds a plain-text send intent with the collection title and the URL, logs the
 * share, and opens the system chooser.
 */
package com.alvero.fragment;

import android.content.Intent;

import com.alvero.R;
import com.alvero.model.AnalyticsSDKHelper;

import io.shortlink.LinkShortener;
import io.shortlink.ShortLink;

/**
 * Shares the collection with the short link, or with the long link when shortening fails.
 */
final class ShareLinkCallback implements LinkShortener.Callback {
    private final CollectionListFragment fragment;
    private final String shareLink;

    ShareLinkCallback(CollectionListFragment fragment, String shareLink) {
        this.fragment = fragment;
        this.shareLink = shareLink;
    }

    @Override
    public final void onShortened(ShortLink link) {
        share(link.getUrl());
    }

    @Override
    public final void onError() {
        // When shortening fails, the long link passed in at construction is shared instead.
        share(shareLink);
    }

    private void share(String url) {
        // The answer may come after the tab was left.
        if (!fragment.isAdded()) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the collections_share_text format, with the title and the link as its
        // two arguments.
        sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.collections_share_text,
                fragment.collection.getCollectionInfo().getTitle(), url));
        AnalyticsSDKHelper.getInstance(fragment.getActivity()).logCollectionShared();
        fragment.startActivity(Intent.createChooser(sendIntent, fragment.getString(R.string.collections_share)));
    }
}
