/*
 * Tints the current stage's icon with each animated color value. It uses the same stage-to-image
 * mapping as StageColorPulseListener but starts no follow-up animator at the end.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import com.alvero.model.WtrOrderMethod;

final class StageColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderStatusFragment fragment;

    StageColorUpdateListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each case returns right after one setColorFilter call, so exactly one image is tinted
        // per frame; stage values outside 0 to 3 tint sendOrderImage.
        switch (fragment.currentStage) {
            case 0:
                fragment.sendOrderImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                return;
            case 1:
                fragment.preparingFoodImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                return;
            case 2:
                // Any order method other than ORDER_METHOD_DELIVERY is treated as pick-up;
                // orderMethod must be non-null in stage 2.
                if (fragment.orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                    fragment.deliveryImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    return;
                } else {
                    fragment.pickUpImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    return;
                }
            case 3:
                fragment.timeToEatImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                return;
            default:
                fragment.sendOrderImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                return;
        }
    }
}
