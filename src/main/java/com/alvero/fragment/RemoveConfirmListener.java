/*
 * Runs when the user confirms deleting a phone number. In edit mode it shows the loading view and
 * sends a delete request for the entry at the fragment's position, and DeletePhoneObserver handles
 * the result. In any other mode the tap has no effect.
 */
package com.alvero.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.alvero.model.CreateAccount;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.DeletePhoneCall;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class RemoveConfirmListener implements DialogInterface.OnClickListener {
  final RemoveNumberClickListener listener;

  RemoveConfirmListener(RemoveNumberClickListener l) {
    listener = l;
  }

  @Override public void onClick(DialogInterface information, int which) {
    // Same edit-mode test the fragment uses: a parent tag, a real position and a parent other than
    // account creation.
    if ((listener.fragment.parentFragment != null && listener.fragment.numberPosition != -1) && !(
        listener.fragment.parentFragment.equals(CreateAccount.class.toString()))) {
      listener.fragment.loadingView.setVisibility(View.VISIBLE);

      User user = listener.fragment.sessionManager.currentUser;
      Phone oldPhone = user.getPhones().get(listener.fragment.numberPosition);

      UsersApiClient apiClient = listener.fragment.usersApiClient;
      String userId = listener.fragment.sessionManager.currentUser.getId();
      // Refreshed before the null test below, so the choice between a direct call and a new
      // session uses the latest credential.
      apiClient.refreshCredential();

      // Call the service directly when a token is present, otherwise request one first
      Observable<Response<Void>> observable =
          (apiClient.credential != null
              ? apiClient.usersService.deletePhone(apiClient.getAuthHeader(), userId, oldPhone.getId())
              : apiClient.refreshSession().flatMap(new DeletePhoneCall(apiClient, userId, oldPhone.getId())))
              .subscribeOn(Schedulers.newThread())
              .observeOn(AndroidSchedulers.mainThread());

      // The request runs on a new thread while the observer runs on the main thread, since the
      // observer changes views and finishes the activity.
      observable.subscribe(new DeletePhoneObserver(listener.fragment));
    }
  }
}
