/*
 * Rx subscriber for the check of whether the restaurant is paused. A result leads to placeOrder,
 * and so does any failure, except an HttpResponseException whose errorMessage mentions "ispaused".
 * That case instead hides the loading view and shows the paused dialog with the exception message.
 */
package com.alvero.fragment;

import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.alvero.utility.HttpResponseException;

import rx.Subscriber;

final class IsPausedCheckSubscriber extends Subscriber {
    final /* synthetic */ OrderReviewFragment fragment;

    IsPausedCheckSubscriber(OrderReviewFragment orderReviewFragment) {
        this.fragment = orderReviewFragment;
    }

    public final void onCompleted() {
    }

    public final void onError(Throwable e) {
        if (e instanceof HttpResponseException) {
            HttpResponseException httpResponseException = (HttpResponseException) e;
            // The match is case-insensitive through toLowerCase, and a null errorMessage counts as
            // no match. For example, "RestaurantIsPaused" blocks the order, while an error with no
            // message still lets it go through.
            if (httpResponseException.errorMessage == null || !httpResponseException.errorMessage.toLowerCase().contains("ispaused")) {
                // A failure of the check itself is logged to Crashlytics, but ordering continues.
                Crashlytics.logException(new HttpResponseException("message: " + e.getMessage() + "Firebase check if paused failure"));
                this.fragment.placeOrder();
            } else {
                this.fragment.mLoadingView.setVisibility(View.GONE);
                this.fragment.showRestaurantPausedDialog(e.getMessage());
            }
        } else {
            Crashlytics.logException(new HttpResponseException("message: " + e.getMessage() + "Firebase check if paused failure"));
            this.fragment.placeOrder();
        }
    }

    public final void onNext(Object result) {
        this.fragment.placeOrder();
    }
}
