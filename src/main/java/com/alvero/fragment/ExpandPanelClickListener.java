package com.alvero.fragment;

import android.util.DisplayMetrics;
import android.view.View;

final class ExpandPanelClickListener implements View.OnClickListener {

    private final CollectionListFragment fragment;
    ExpandPanelClickListener(CollectionListFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onClick(View view) {
        CollectionListFragment thisFragment = this.fragment;

        // Visibility is switched before the calls below run, so the expanded panel is already on
        // screen when they start.
        thisFragment.expandButton.setVisibility(View.GONE);
        thisFragment.expandedPanel.setVisibility(View.VISIBLE);

        // The 190 below is in dp, and multiplying by density converts it to pixels. For example,
        // 190 * 2.0 = 380 px on a density-2.0 screen.
        DisplayMetrics metrics = thisFragment.getActivity().getResources().getDisplayMetrics();
        float scale = metrics.density;

        at.wirecube.additiveanimations.a.f.a(thisFragment.expandedPanel).b(200L).a(1.0f).a();
        at.wirecube.additiveanimations.a.f.a(thisFragment.collapsedHeader).b(200L).a(0.0f).a(
                new CollectionListFragment$6(thisFragment)).a();
        at.wirecube.additiveanimations.a.f.a(thisFragment.recyclerContainer).b(200L).g((int)(190 * scale)).a();
    }
}
