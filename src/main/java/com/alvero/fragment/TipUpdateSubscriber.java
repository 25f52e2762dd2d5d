/*
 * Handles the result of a default-tip update. On a 200 response it replaces the session's cached
 * user with the returned one, logs the new gratuity, and redraws the tip buttons from the value
 * the server stored rather than the one that was sent. Other status codes only hide the loading
 * view; errors also show a message.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.User;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class TipUpdateSubscriber extends Subscriber<Response<User>> {
  final SwipeNBuySettingsFragment fragment;

  TipUpdateSubscriber(SwipeNBuySettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<User> response) {
    Log.e("Update User", "in OnNext");

    fragment.mLoadingView.setVisibility(View.GONE);
    if (response.code() == 200) {
      // The whole cached user is replaced, not just its gratuity field.
      fragment.userSession.currentUser = response.body();
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logSwipeNBuyDefaultTipChanged(response.body().getDefaultGratuity().toString());

      // Same string match as in setupViews: a returned gratuity printing as "0.2" highlights the
      // twenty button, and anything unmatched resets all four.
      switch (response.body().getDefaultGratuity().toString()) {
        case "0.1":
          fragment.selectTenPercent();
          break;
        case "0.15":
          fragment.selectFifteenPercent();
          break;
        case "0.2":
          fragment.selectTwentyPercent();
          break;
        case "0.25":
          fragment.selectTwentyFivePercent();
          break;
        default:
          fragment.resetTipButtons();
          break;
      }
    }
  }

  @Override public void onCompleted() {
    Log.e("Update User", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.mLoadingView.setVisibility(View.GONE);
    ErrorToaster.getInstance().showError(fragment.getActivity(), e);
  }
}
