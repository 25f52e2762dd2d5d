package com.alvero.fragment;

import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AnimationEndListener;

/**
 * Takes the faded-out collapsed header of the collection panel off the screen.
 */
final class CollapsedHeaderHideListener extends AnimationEndListener {
    private final CollectionListFragment fragment;

    CollapsedHeaderHideListener(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(boolean wasCancelled) {
        fragment.collapsedHeader.setVisibility(View.GONE);
    }
}
