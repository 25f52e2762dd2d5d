/*
 * Subscriber for the nickname update of a saved card. A 200 reply replaces the entry at
 * fragment.cardPosition in the session user's card list with the returned card and finishes the
 * activity. Other codes leave the screen open, errors go through ErrorToaster, and the loading
 * view is hidden in every case.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.usermodels.Card;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Handles the response of a card nickname update.
 */
class UpdateCardCallback extends Subscriber {
    private final AddCreditCardFragment fragment;

    UpdateCardCallback(AddCreditCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object object) {
        Response<Card> phoneResponse = (Response<Card>) object;
        Log.e("Update Address", "in OnNext");

        // hide the loading view
        fragment.loadingView.setVisibility(View.GONE);

        if (phoneResponse.code() == 200) {
            // set keeps the list size and order, so other cards' positions stay valid.
            fragment.userSession.currentUser.getCards().set(fragment.cardPosition, phoneResponse.body());
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onCompleted() {
        Log.e("Update Address", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        fragment.loadingView.setVisibility(View.GONE);
        ErrorToaster.getInstance().showError(fragment.getActivity(), e);
    }
}
