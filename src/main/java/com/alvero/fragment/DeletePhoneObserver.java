/*
 * Handles the delete-phone reply that follows the remove confirmation on the phone form. Any reply
 * or error hides the loading view, and errors are shown through the shared error toaster.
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

/**
 * On any 2xx answer, removes the phone from the cached user and closes the activity.
 */
final class DeletePhoneObserver extends Subscriber<Response<Void>> {
  final AddTelephoneFragment fragment;

  DeletePhoneObserver(AddTelephoneFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onNext(Response<Void> response) {
    Log.e("Phone", "in OnNext");
    fragment.loadingView.setVisibility(View.GONE);
    if (response.isSuccessful()) {
      AnalyticsSDKHelper.getInstance(fragment.getActivity())
          .logTelephoneNumberDeleted(fragment.getActivity());
      List<Phone> telephones = fragment.sessionManager.currentUser.getPhones();
      // Removes by index through the int overload, so it relies on numberPosition still naming the
      // deleted entry in the cached list.
      telephones.remove(fragment.numberPosition);

      fragment.getActivity().finish();
    }
  }

  @Override public void onCompleted() {
    Log.e("Phone", "on Complete");
  }

  @Override public void onError(Throwable e) {
    fragment.loadingView.setVisibility(View.GONE);

    ErrorToaster errorToaster = ErrorToaster.getInstance();

    errorToaster.showError(fragment.getActivity(),e);
  }
}
