/*
 * Handles the save button on the email screen. When the email passes the fragment's check, it
 * builds an update holding the new email plus either the Facebook token identity or the typed
 * password, and sends it for the session user. The request runs on a new thread, and its result
 * comes back on the main thread to ChangeEmailUpdateObserver. An invalid email shows an alert
 * instead.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.facebook.AccessToken;
import com.alvero.R;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class ChangeEmailSaveClickListener implements View.OnClickListener {
    final ChangeEmailFragment fragment;
    final View rootView;

    ChangeEmailSaveClickListener(ChangeEmailFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    public final void onClick(View view) {
        this.rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (this.fragment.isEmailValid()) {

            String newEmail = this.fragment.newEmailInput.getText().toString();
            // Spaces are removed before sending; the validity check has already run on the raw
            // text.
            newEmail = newEmail.replace(" ", "");

            String password = this.fragment.passwordInput.getText().toString();

            UpdatedUser updatedUser = new UpdatedUser();

           final User user = this.fragment.userSession.currentUser;

            updatedUser.setEmail(newEmail);

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // If a token is present, its user id and token are sent as the identity and no
            // password is set. Otherwise the typed password, possibly empty, is sent.
            if(accessToken != null){
                UserLoginIdentity loginIdentity = new UserLoginIdentity();
                loginIdentity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                loginIdentity.setToken(AccessToken.getCurrentAccessToken().getToken());

                updatedUser.setIdentity(loginIdentity);
            }else{
                updatedUser.setCurrentPassword(password);
            }




                // The loading view stays up until the observer's onNext or onError hides it.
                this.fragment.loadingView.setVisibility(View.VISIBLE);

                UsersApiClient usersApiClient = this.fragment.userService;

                Observable<Response<User>> observable = usersApiClient
                        .updateUser(user.getId(), updatedUser).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new ChangeEmailUpdateObserver(this.fragment));

            } else {
            (new AlertDialog.Builder(this.fragment.getActivity()))
                    .setTitle("Invalid Input")
                    .setMessage("Please ensure all fields are filled correctly and try again.")
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setNeutralButton("OK", new ChangeEmailDismissListener(this)).create().show();
        }
    }
}
