/*
 * Handles the result of the Swipe N' Buy on/off update: the loading view is hidden in every case,
 * a 200 response replaces the session's cached user with the returned one, and an error is shown
 * as a message.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.usermodels.User;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class UserUpdateSubscriber extends Subscriber<Response<User>> {
  final SwipeNBuySettingsFragment fragment;

  UserUpdateSubscriber(SwipeNBuySettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<User> response) {
    Log.e("Update User", "in OnNext");

    fragment.mLoadingView.setVisibility(View.GONE);
    if (response.code() == 200) {
      fragment.userSession.currentUser = response.body();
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
