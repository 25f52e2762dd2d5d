/*
 * Animates the campaign banner's height by writing each animated integer into its layout params
 * and requesting a layout pass.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.view.View;

final class CampaignBannerHeightListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderStatusFragment fragment;
    final int start;
    final int target;

    CampaignBannerHeightListener(OrderStatusFragment fragment, int targetHeight) {
        this.fragment = fragment;
        this.start = 0;
        this.target = targetHeight;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        fragment.campaignBanner.getLayoutParams().height = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        fragment.campaignBanner.requestLayout();
        // start is fixed at 0, so this branch hides the banner only when targetHeight is negative
        // and the animation has finished; every other frame makes it visible.
        if (valueAnimator.getAnimatedFraction() == 1.0f && this.start > this.target) {
            fragment.campaignBanner.setVisibility(View.GONE);
        } else {
            fragment.campaignBanner.setVisibility(View.VISIBLE);
        }
    }
}
