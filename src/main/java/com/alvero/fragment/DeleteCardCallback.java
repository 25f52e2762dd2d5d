/*
 * Subscriber for the delete request sent from the remove-card dialog. Any 2xx response logs the
 * deletion, removes the card at the given position from the session user's list and closes the
 * screen. Other codes only hide the loading view, and errors are shown through ErrorToaster.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Handles the response of a card deletion.
 */
class DeleteCardCallback extends Subscriber {
    private final AddCreditCardFragment fragment;
    /**
     * Index confirmed in the dialog; remove(int) shifts later cards down, so it must still point
     * at the same card when the reply arrives.
     */
    private final int position;

    DeleteCardCallback(AddCreditCardFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onNext(Object object) {
        Response<Void> phoneResponse = (Response<Void>) object;
        Log.e("Phone", "in OnNext");

        // hide the loading view
        fragment.loadingView.setVisibility(View.GONE);

        // isSuccessful accepts any 2xx code, e.g. 204 with an empty body.
        if (phoneResponse.isSuccessful()) {
            AnalyticsSDKHelper.getInstance(fragment.getActivity()).logCreditCardDeleted(fragment.getActivity());
            fragment.userSession.currentUser.getCards().remove(position);
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onCompleted() {
        Log.e("Phone", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        fragment.loadingView.setVisibility(View.GONE);
        ErrorToaster.getInstance().showError(fragment.getActivity(), e);
    }
}
