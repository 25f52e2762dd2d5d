/*
 * Handles the reply to editing an existing phone. On an exact 200 it puts the returned phone at
 * the fragment's position in the cached list and closes the activity. Any reply or error hides the
 * loading view, and errors are shown through the error toaster.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.Phone;
import com.alvero.utility.ErrorToaster;

import java.util.List;

import retrofit2.Response;
import rx.Subscriber;

final class UpdatePhoneObserver extends Subscriber<Response<Phone>> {
  final AddTelephoneFragment fragment;

  UpdatePhoneObserver(AddTelephoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Phone> response) {
    Log.e("Phone", "in OnNext");
    fragment.loadingView.setVisibility(View.GONE);
    if (response.code() == 200) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity())
          .logTelephoneNumberAdded(fragment.getActivity());
      List<Phone> telephones = fragment.sessionManager.currentUser.getPhones();
      // Replaces the entry in place, so the list keeps its size and order.
      telephones.set(fragment.numberPosition, response.body());
      fragment.getActivity().finish();
    }
  }

  @Override public void onCompleted() {
    Log.e("Phone", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.loadingView.setVisibility(View.GONE);
    ErrorToaster.getInstance().showError(fragment.getActivity(),e);
  }
}
