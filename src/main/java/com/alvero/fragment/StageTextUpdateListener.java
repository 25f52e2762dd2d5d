/*
 * Drives the move into the current stage. Each frame tints that stage's icon and label with the
 * animated color and sets the matching status text. On the final frame it starts the fragment's
 * statusColorAnimator. Stages 1 to 3 are handled; stage 0 and any other value do nothing.
 */
package com.alvero.fragment;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import com.alvero.R;
import com.alvero.model.WtrOrderMethod;

final class StageTextUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final OrderStatusFragment fragment;

    StageTextUpdateListener(OrderStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (fragment.currentStage) {
            case 1:
                fragment.preparingFoodImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                // The status text is set on every frame, though only the colors change while the
                // animation runs.
                fragment.statusLabel.setText(R.string.order_status_prepared);
                fragment.preparingFoodLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                // statusColorAnimator starts only when the fraction is exactly 1.0, so it follows
                // this animation instead of overlapping it.
                if (valueAnimator.getAnimatedFraction() == 1.0f) {
                    fragment.statusColorAnimator.start();
                    return;
                }
                return;
            case 2:
                if (fragment.orderMethod.equals(WtrOrderMethod.ORDER_METHOD_DELIVERY)) {
                    fragment.deliveryImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    // The driver name fills the placeholder of order_status_on_the_way; when it is
                    // null the literal "A driver" is used.
                    if (fragment.driverName != null) {
                        fragment.statusLabel.setText(String.format(fragment.getActivity().getResources().getString(R.string.order_status_on_the_way), fragment.driverName));
                    } else {
                        fragment.statusLabel.setText(String.format(fragment.getActivity().getResources().getString(R.string.order_status_on_the_way), "A driver"));
                    }
                    if (valueAnimator.getAnimatedFraction() == 1.0f) {
                        fragment.statusColorAnimator.start();
                    }
                } else {
                    // Non-delivery orders get the fixed pick-up text and never read driverName.
                    fragment.pickUpImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                    fragment.statusLabel.setText(R.string.order_status_pick_up);
                    if (valueAnimator.getAnimatedFraction() == 1.0f) {
                        fragment.statusColorAnimator.start();
                    }
                }
                // pickUpLabel takes the color for both delivery and pick-up orders, after the
                // branch above has tinted the matching icon.
                fragment.pickUpLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                return;
            case 3:
                fragment.timeToEatImage.setColorFilter(((Integer) valueAnimator.getAnimatedValue()).intValue(), PorterDuff.Mode.SRC_ATOP);
                fragment.statusLabel.setText(R.string.order_status_delivered);
                fragment.timeToEatLabel.setTextColor(((Integer) valueAnimator.getAnimatedValue()).intValue());
                if (valueAnimator.getAnimatedFraction() == 1.0f) {
                    fragment.statusColorAnimator.start();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
