/*
 * Switches a chain row between showing and hiding its inner restaurant list and animates the
 * list's height over 200 ms with AdditiveAnimator. The separator's visibility acts as the expanded
 * flag. Anything else that shows or hides the separator therefore also changes what the next tap
 * does. The label text and the arrow rotation are set in the same branch, so they stay in step
 * with that flag.
 */
package com.alvero.adapter;

import android.view.View;

import at.wirecube.additiveanimations.additive_animator.AdditiveAnimator;

import com.alvero.R;

/**
 * A toggle button's click listener, which shows or hides the associated restaurant chain's restaurants.
 */
final class ExpandToggleClickListener implements View.OnClickListener {
    private final RestaurantChainAdapter adapter;
    private final RestaurantChainAdapter.RestaurantViewHolder holder;
    /**
     * Screen density, used to convert the per-item height in dp into pixels.
     */
    private final float density;
    private final RestaurantListAdapter innerAdapter;

    ExpandToggleClickListener(RestaurantChainAdapter adapter,
                              RestaurantChainAdapter.RestaurantViewHolder holder,
                              float density,
                              RestaurantListAdapter innerAdapter) {
        this.adapter = adapter;
        this.holder = holder;
        this.density = density;
        this.innerAdapter = innerAdapter;
    }

    @Override
    public void onClick(View v) {
        final RestaurantChainAdapter adapter = this.adapter;
        final RestaurantChainAdapter.RestaurantViewHolder holder = this.holder;
        final float density = this.density;
        final RestaurantListAdapter innerAdapter = this.innerAdapter;

        if (holder.chainSeparator.getVisibility() == View.GONE) {
            holder.chainSeparator.setVisibility(View.VISIBLE);
            holder.showMoreText.setText(R.string.restaurant_list_show_less);
            // While expanded, the arrow is turned 180 degrees to point the other way.
            holder.showMoreArrow.setRotation(180.0f);
            // The list is made visible before it grows, so the height animation can be seen.
            holder.chainRecyclerView.setVisibility(View.VISIBLE);
            // The target height is 70 dp per inner item: with density 2.0 and 3 items it comes to
            // 420 px.
            AdditiveAnimator.animate(holder.chainRecyclerView)
                    .setDuration(200L)
                    .height((int) (70 * density * innerAdapter.getItemCount()))
                    .start();
        } else {
            holder.chainSeparator.setVisibility(View.GONE);
            holder.showMoreText.setText(R.string.restaurant_list_show_more);
            holder.showMoreArrow.setRotation(0.0f);
            // Collapsing only animates the height to 0 and does not set the list's visibility
            // here; a ChainCollapseListener for this holder is attached to the animation.
            AdditiveAnimator.animate(holder.chainRecyclerView)
                    .setDuration(200L)
                    .height(0)
                    .addListener(new ChainCollapseListener(holder))
                    .start();
        }
    }
}
