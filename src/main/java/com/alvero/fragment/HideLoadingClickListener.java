package com.alvero.fragment;

import android.content.DialogInterface;
import android.view.View;

final class HideLoadingClickListener implements DialogInterface.OnClickListener {
    final /* synthetic */ OrderReviewFragment fragment;

    HideLoadingClickListener(OrderReviewFragment orderReviewFragment) {
        this.fragment = orderReviewFragment;
    }

    /**
     * Only hides the loading view. Nothing is submitted or retried.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.mLoadingView.setVisibility(View.GONE);
    }
}
