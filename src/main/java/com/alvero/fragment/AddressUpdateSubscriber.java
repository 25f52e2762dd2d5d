/*
 * Applies the result of making an address the default to the session's cached user. On a 200
 * response it logs two analytics events, clears the default flag on every cached address, then
 * puts the returned address at the fragment's selectedPosition. On an error it hides the loading
 * view, shows the message and clears the address list's selection.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.Address;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class AddressUpdateSubscriber extends Subscriber<Response<Address>> {
  final SwipeNBuySettingsFragment fragment;

  AddressUpdateSubscriber(SwipeNBuySettingsFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Address> response) {
    Log.e("Update Address", "in OnNext");

    fragment.mLoadingView.setVisibility(View.GONE);
    // Any other status code only hides the loading view and leaves the cached list untouched.
    if (response.code() == 200) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logAddressAdded(fragment.getActivity());
      AnalyticsSDKHelper.getInstance(fragment.getActivity()).logSwipeNBuyDefaultAddressChanged();
      for (int i = 0; i < fragment.userSession.currentUser.getAddresses().size(); i++) {
        fragment.userSession.currentUser.getAddresses().get(i).setIsDefault(false);
      }
      // The returned copy replaces the tapped entry in place, so the list keeps its order;
      // selectedPosition must still hold the row that started this request.
      fragment.userSession.currentUser.getAddresses().set(fragment.selectedPosition, response.body());
    }
  }

  @Override public void onCompleted() {
    Log.e("Update Address", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.mLoadingView.setVisibility(View.GONE);
    ErrorToaster.getInstance().showError(fragment.getActivity(), e);
    fragment.addressAdapter.clearSelection();
  }
}
