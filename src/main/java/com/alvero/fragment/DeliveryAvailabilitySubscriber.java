/*
 * Handles the result of a delivery-availability check for a tapped search item, then opens that
 * item's menu screens through SearchItemResultsFragment.openMenuItem. A successful emission opens
 * the menu without a banner. An HTTP error whose message says delivery is unavailable opens it
 * with that message as a banner, and any other HTTP error opens it without one. A non-HTTP error
 * only shows an error toast.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.searchModels.Meta;
import com.alvero.utility.ErrorToaster;
import com.alvero.utility.HttpResponseException;

import rx.Subscriber;

final class DeliveryAvailabilitySubscriber extends Subscriber {

    final SearchItemResultsFragment fragment;
    final Meta meta;

    DeliveryAvailabilitySubscriber(SearchItemResultsFragment fragment, Meta meta) {
        this.fragment = fragment;
        this.meta = meta;
    }

    @Override
    public void onCompleted() {
        Log.e("DeliveryAvailability", "on Complete");
    }

    @Override
    public void onError(Throwable error) {
        // The loader is hidden first on every error path, although openMenuItem shows it again
        // before its lookups.
        fragment.loadingContainer.setVisibility(View.GONE);
        if (error instanceof HttpResponseException) {
            if (String.valueOf(error.getMessage()).contains("Delivery unavailable for your location") || String.valueOf(error.getMessage()).contains(
                    "Delivery is not available from this restaurant.")) {
                SearchItemResultsFragment.openMenuItem(fragment, meta, true, error.getMessage());
            }
            else {
                SearchItemResultsFragment.openMenuItem(fragment, meta, false, "");
            }
        }
        else {
            if (fragment.isAdded()) {
                ErrorToaster.getInstance().showError(fragment.getActivity(), error);
            }
        }
    }

    @Override
    public void onNext(Object o) {
        Log.e("DeliveryAvailability", "in OnNext");
        SearchItemResultsFragment.openMenuItem(fragment, meta, false, "");
    }
}
