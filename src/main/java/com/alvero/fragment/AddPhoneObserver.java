/*
 * Receives the result of the create-phone request sent by the save button and updates the phone
 * form. On a reply it hides the loading view. If the reply succeeded, it appends the returned
 * phone to the cached user's list and closes the activity. On an error it shows the error through
 * the shared toaster.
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

final class AddPhoneObserver extends Subscriber<Response<Phone>> {
  final AddTelephoneFragment fragment;

  AddPhoneObserver(AddTelephoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Phone> response) {
    Log.e("Phone", "in OnNext");

    fragment.loadingView.setVisibility(View.GONE);
    // Only an exact 200 counts as success; any other status leaves the screen open with the
    // loading view hidden and nothing added.
    if (response.code() == 200) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity())
          .logTelephoneNumberAdded(fragment.getActivity());
      List<Phone> telephones = fragment.sessionManager.currentUser.getPhones();
      telephones.add(response.body());
      fragment.getActivity().finish();
    }
  }

  @Override public void onCompleted() {
    Log.e("Phone", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.loadingView.setVisibility(View.GONE);
    ErrorToaster errorToaster = ErrorToaster.getInstance();
    errorToaster.showError(fragment.getActivity(), e);
  }
}
