/*
 * Applies the result of making a phone number the default. On a 200 response it logs two analytics
 * events, clears the default flag on every cached phone and stores the returned phone at the
 * fragment's selectedPosition. On failure it hides the loading view, shows the error and clears
 * the phone list's selection so no row appears chosen.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.Phone;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class PhoneUpdateSubscriber extends Subscriber<Response<Phone>> {
  final SwipeNBuySettingsFragment fragment;

  PhoneUpdateSubscriber(SwipeNBuySettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Phone> response) {
    Log.e("Phone", "in OnNext");

    fragment.mLoadingView.setVisibility(View.GONE);
    // Only a 200 status updates the cache; other codes just end the loading state.
    if (response.code() == 200) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logTelephoneNumberAdded(fragment.getActivity());
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logSwipeNBuyDefaultPhoneChanged();
      for (int i = 0; i < fragment.userSession.currentUser.getPhones().size(); i++) {
        fragment.userSession.currentUser.getPhones().get(i).setIsDefault(false);
      }
      // The phone listener sets selectedPosition just before the request, so this index is the
      // tapped row.
      fragment.userSession.currentUser.getPhones().set(fragment.selectedPosition, response.body());
    }
  }

  @Override public void onCompleted() {
    Log.e("Phone", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.mLoadingView.setVisibility(View.GONE);
    ErrorToaster.getInstance().showError(fragment.getActivity(), e);
    fragment.phoneAdapter.clearSelection();
  }
}
