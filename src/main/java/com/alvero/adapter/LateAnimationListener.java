/*
 * Once the favorite Lottie composition has loaded, plays its first half once on the given holder's
 * animation view.
 */
package com.alvero.adapter;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;

final class LateAnimationListener implements OnCompositionLoadedListener {


    private final RestaurantChainAdapter.RestaurantViewHolder holder;


    LateAnimationListener(RestaurantChainAdapter.RestaurantViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompositionLoaded(LottieComposition composition) {
        RestaurantChainAdapter.RestaurantViewHolder holder = this.holder;

        // A null composition is ignored, and the view is left as it was.
        if (composition != null) {
            holder.favoriteAnimation.setComposition(composition);
            holder.favoriteAnimation.loop(false);
            // Progress 0 to 0.5 is the half that EarlyAnimationListener does not play.
            holder.favoriteAnimation.setMinAndMaxProgress(0.0F, 0.5F);
            holder.favoriteAnimation.playAnimation();
        }
    }
}
