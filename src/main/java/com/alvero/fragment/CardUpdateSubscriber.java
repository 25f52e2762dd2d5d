/*
 * Applies the result of making a card the default. On a 200 response it logs analytics, clears the
 * default flag on every cached card and stores the returned card at the fragment's
 * selectedPosition. Errors hide the loading view, show the message and clear the card list's
 * selection.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.Card;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class CardUpdateSubscriber extends Subscriber<Response<Card>> {
  final SwipeNBuySettingsFragment fragment;

  CardUpdateSubscriber(SwipeNBuySettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Card> response) {
    Log.e("Update Address", "in OnNext");

    fragment.mLoadingView.setVisibility(View.GONE);
    // Non-200 responses change nothing except hiding the loading view.
    if (response.code() == 200) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logSwipeNBuyDefaultCardChanged();
      for (int i = 0; i < fragment.userSession.currentUser.getCards().size(); i++) {
        fragment.userSession.currentUser.getCards().get(i).setIsDefault(false);
      }
      // Replaces the entry in place at the index the card listener stored just before sending.
      fragment.userSession.currentUser.getCards().set(fragment.selectedPosition, response.body());
    }
  }

  @Override public void onCompleted() {
    Log.e("Update Address", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.mLoadingView.setVisibility(View.GONE);
    ErrorToaster.getInstance().showError(fragment.getActivity(), e);
    fragment.cardAdapter.clearSelection();
  }
}
