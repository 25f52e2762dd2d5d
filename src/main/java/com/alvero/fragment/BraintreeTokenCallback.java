/*
 * First step of saving a new card: receives the users API response that carries a Braintree client
 * token. A 200 response hands the token to Braintree.setup with a BraintreeSetupListener and
 * leaves the loading view up for the next steps. Any other code, or an error on the stream, shows
 * a toast and hides the loading view, but only while the fragment is still attached.
 */
package com.alvero.fragment;

import android.util.Log;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.alvero.model.usermodels.BraintreeToken;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Handles the Braintree token response and sets up Braintree with the received token.
 */
class BraintreeTokenCallback extends Subscriber {
    private final AddCreditCardFragment fragment;

    BraintreeTokenCallback(AddCreditCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object object) {
        // The raw Subscriber receives Object, which is cast here to a Retrofit Response wrapping
        // the token.
        Response<BraintreeToken> orderResponse = (Response<BraintreeToken>) object;
        Log.e("Get Braintree", "in OnNext");
        Log.e("response", orderResponse.toString());
        Log.e("response", Integer.toString(orderResponse.code()));
        // Only 200 continues to Braintree setup; other codes are logged and reported to the user.
        if (orderResponse.code() == 200) {
            BraintreeSetupListener braintreeSetupListener = new BraintreeSetupListener(fragment);
            Braintree.setup(fragment.getActivity(), orderResponse.body().getToken(), braintreeSetupListener);

        } else {
            Log.e("Error on Refresh", "Error");
            // isAdded keeps a detached fragment's activity from being used for the toast and
            // views.
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), "Failed to authenticate card. Please try again.", Toast.LENGTH_LONG).show();
                fragment.loadingView.setVisibility(android.view.View.GONE);
            }
        }
    }

    @Override
    public void onCompleted() {
        Log.e("Get Braintree", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.isAdded()) {
            Log.e("Get Braintree", "Failed to get order");
            Toast.makeText(fragment.getActivity(), "Failed to authenticate card. Please try again.", Toast.LENGTH_LONG).show();
            fragment.loadingView.setVisibility(android.view.View.GONE);
        }
    }
}
