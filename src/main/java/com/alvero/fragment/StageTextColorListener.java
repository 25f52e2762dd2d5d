/*
 * Colors the icon and label of the step before the current one with each animated value: stage 1
 * colors the sending step, stage 2 the preparing step, and stage 3 the delivery or pick-up step.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import com.alvero.model.WtrOrderMethod;

final class StageTextColorListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderStatusFragment fragment;

    StageTextColorListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Stage 0 and any value above 3 reach default and change nothing.
        switch (fragment.currentStage) {
            case 1:
                fragment.sendOrderImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                fragment.sendingLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
            case 2:
                fragment.preparingFoodImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                fragment.preparingFoodLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
            case 3:
                if (fragment.orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                    fragment.deliveryImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    fragment.pickUpImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                }
                // pickUpLabel is colored whether the order is delivery or pick-up; only the tinted
                // icon depends on orderMethod.
                fragment.pickUpLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
            default:
                return;
        }
    }
}
