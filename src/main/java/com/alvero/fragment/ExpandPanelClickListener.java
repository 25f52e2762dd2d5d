/*
 * Expands a CollectionListFragment's panel when clicked. It hides the expand button and shows the
 * expanded panel, then runs three 200 ms animations together: the panel fades in, the collapsed
 * header fades out and is passed to CollapsedHeaderHideListener when done, and the recycler
 * container grows.
 */
package com.alvero.fragment;

import android.util.DisplayMetrics;
import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

final class ExpandPanelClickListener implements View.OnClickListener {

    private final CollectionListFragment fragment;
    ExpandPanelClickListener(CollectionListFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View view) {
        CollectionListFragment thisFragment = this.fragment;

        thisFragment.expandButton.setVisibility(View.GONE);
        thisFragment.expandedPanel.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = thisFragment.getActivity().getResources().getDisplayMetrics();
        float scale = metrics.density;

        AdditiveAnimator.animate(thisFragment.expandedPanel).setDuration(200L).alpha(1.0f).start();
        AdditiveAnimator.animate(thisFragment.collapsedHeader).setDuration(200L).alpha(0.0f).addEndAction(
                new CollapsedHeaderHideListener(thisFragment)).start();
        // The height is given in dp and converted to pixels through the screen density, e.g.
        // density 2.0 gives 380 px; the cast drops any fraction.
        AdditiveAnimator.animate(thisFragment.recyclerContainer).setDuration(200L).height((int)(190 * scale)).start();
    }
}
