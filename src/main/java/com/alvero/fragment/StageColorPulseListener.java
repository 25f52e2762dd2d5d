/*
 * Tints the icon of the order's current stage with each animated color value and, when the
 * animation ends, starts the fragment's pulseAnimator.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import com.alvero.model.WtrOrderMethod;

final class StageColorPulseListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderStatusFragment fragment;

    StageColorPulseListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Stages map 0 to sendOrderImage, 1 to preparingFoodImage, 2 to the delivery or pick-up
        // image and 3 to timeToEatImage; any other value tints sendOrderImage.
        switch (fragment.currentStage) {
            case 0:
                fragment.sendOrderImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                break;
            case 1:
                fragment.preparingFoodImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                break;
            case 2:
                // orderMethod is read only in stage 2 and must be non-null there, since equals is
                // called on it.
                if (fragment.orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                    fragment.deliveryImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    break;
                } else {
                    fragment.pickUpImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    break;
                }
            case 3:
                fragment.timeToEatImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                fragment.sendOrderImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        // An exact fraction of 1.0 marks the final frame; starting pulseAnimator here chains the
        // next run without a separate end listener.
        if (valueAnimator.getAnimatedFraction() == 1.0f) {
            fragment.pulseAnimator.start();
        }
    }
}
