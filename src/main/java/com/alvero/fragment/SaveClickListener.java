/*
 * Handles the save button on the phone form. It checks the number field against the platform phone
 * pattern, then builds a NewPhone from the digits and the label. The mode decides the request: an
 * update of the stored entry when editing, a create when adding. The results go to
 * UpdatePhoneObserver or AddPhoneObserver, and a failed pattern check shows an alert instead.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.util.Patterns;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.alvero.R;
import com.alvero.model.CreateAccount;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.AddPhoneCall;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class SaveClickListener implements View.OnClickListener {
  final AddTelephoneFragment fragment;
  final View anchorView;

  SaveClickListener(AddTelephoneFragment fragment, View anchorView) {
    this.fragment = fragment;
    this.anchorView = anchorView;
  }

  @Override public void onClick(View v) {
    anchorView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

    String tryNumber = fragment.phoneNumberField.getText().toString();
    fragment.labelField.getText();

    // The raw text, punctuation included, is matched first; only after it passes are non-digits
    // stripped, so "555-0100" is sent as "5550100".
    if (Patterns.PHONE.matcher(tryNumber).matches()) {
      String phone = fragment.phoneNumberField.getText().toString();
      phone = phone.replaceAll("[^\\d]", "");
      String label = fragment.labelField.getText().toString();
      NewPhone newPhone = new NewPhone();
      newPhone.setPhoneNumber(phone);
      newPhone.setLabel(label);
      // Edit mode: the API client's addPhone is given the user id and the stored entry's id along
      // with the new data.
      if ((fragment.parentFragment != null && fragment.numberPosition != -1) && !(fragment.parentFragment.equals(
          CreateAccount.class.toString()))) {
        fragment.loadingView.setVisibility(View.VISIBLE);

        User user = fragment.sessionManager.currentUser;
        Phone oldPhone = user.getPhones().get(fragment.numberPosition);

        Observable<Response<Phone>> observable =
            fragment.usersApiClient.addPhone(fragment.sessionManager.currentUser
                    .getId(),
                    oldPhone.getId(), newPhone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new UpdatePhoneObserver(fragment));
      } else if (fragment.parentFragment != null && !(fragment.parentFragment.equals(
          CreateAccount.class.toString()))) {
        fragment.loadingView.setVisibility(View.VISIBLE);

        UsersApiClient apiClient = fragment.usersApiClient;
        // Refreshed first, so the null test below sees the current credential.
        apiClient.refreshCredential();

        // Call the service directly when a token is present, otherwise request one first
        Observable<Response<Phone>> observable =
            (apiClient.credential != null
                ? apiClient.usersService.createPhone(apiClient.getAuthHeader(),
                    SessionManager.getInstance().currentUser.getId(), newPhone)
                : apiClient.refreshSession().flatMap(new AddPhoneCall(apiClient, newPhone)))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new AddPhoneObserver(fragment));
      }
    } else {
      new AlertDialog.Builder(fragment.getActivity()).setTitle("Invalid Input")
          .setMessage("Please ensure all fields are filled correctly and try again.")
          .setIcon(R.drawable.alert_dialog_icon)
          .setNeutralButton("OK", new InvalidInputDismissListener(this))
          .create()
          .show();
    }
  }
}
