package com.alvero.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a chain's inner list once its collapse animation has shrunk it to height 0.
 */
final class ChainCollapseListener extends AnimatorListenerAdapter {
    private final RestaurantChainAdapter.RestaurantViewHolder holder;

    ChainCollapseListener(RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.chainRecyclerView.setVisibility(View.GONE);
    }
}
