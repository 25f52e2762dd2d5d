package com.alvero.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a card's heart shadow while the heart animates and shows it again when the animation ends.
 */
final class FavoriteAnimationListener extends AnimatorListenerAdapter {
    private final RestaurantChainAdapter.RestaurantViewHolder holder;

    FavoriteAnimationListener(RestaurantChainAdapter adapter, RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        holder.heartShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.heartShadow.setVisibility(View.VISIBLE);
    }
}
