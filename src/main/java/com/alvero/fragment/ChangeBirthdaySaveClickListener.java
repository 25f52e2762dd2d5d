/*
 * Handles the save button on the birth-date screen. It re-checks the date, converts MM/dd/yyyy
 * back to the stored yyyy-MM-dd form, adds either the Facebook token identity or the typed
 * password, and sends the update for the session user. The request runs on a new thread, and its
 * result comes back on the main thread to ChangeBirthdayUpdateObserver. Invalid input shows an
 * alert instead.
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

import java.util.Locale;

import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class ChangeBirthdaySaveClickListener implements View.OnClickListener {
    final ChangeBirthdayFragment fragment;
    final View rootView;

    ChangeBirthdaySaveClickListener(ChangeBirthdayFragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;
    }

    public final void onClick(View view) {
        // Key-tap haptic feedback plays on every press, valid or not.
        this.rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        if (this.fragment.isDateValid()) {

            String password = this.fragment.passwordInput.getText().toString();

            UpdatedUser updatedUser = new UpdatedUser();

            final User user = this.fragment.userSession.currentUser;

            // This repeats isDateValid's test on the same text, so the branch is always taken once
            // reached.
            if (!(this.fragment.birthDateInput.getText().toString().equals("")) &&
                    this.fragment.birthDateInput.getText().toString().split("/").length == 3 ) {

                String[] pieces = this.fragment.birthDateInput.getText().toString().split("/");

                // MM/dd/yyyy back to yyyy-MM-dd
                String formattedBirthDate = String.format(Locale.US, "%s-%s-%s", pieces[2], pieces[0], pieces[1]);
                // Pieces are used as typed, without padding, so '4/7/1990' becomes '1990-4-7'.
                updatedUser.setBirthDate(formattedBirthDate);

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // If a Facebook token is present, its user id and token are sent as the identity
                // and no password is set. Otherwise the typed password, possibly empty, is sent as
                // the current password.
                if(accessToken != null){
                    UserLoginIdentity loginIdentity = new UserLoginIdentity();
                    loginIdentity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                    loginIdentity.setToken(AccessToken.getCurrentAccessToken().getToken());

                    updatedUser.setIdentity(loginIdentity);
                }else{
                    updatedUser.setCurrentPassword(password);
                }


                // The loading view is shown before subscribing, and the observer hides it on a
                // result or an error.
                this.fragment.loadingView.setVisibility(View.VISIBLE);

                UsersApiClient usersApiClient = this.fragment.userService;

                Observable<Response<User>> observable = usersApiClient
                        .updateUser(user.getId(), updatedUser).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());

                observable.subscribe(new ChangeBirthdayUpdateObserver(this.fragment));

            }

        } else {
            (new AlertDialog.Builder(this.fragment.getActivity()))
                    .setTitle("Invalid Input")
                    .setMessage("Please ensure all fields are filled correctly and try again.")
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setNeutralButton("OK", new ChangeBirthdayDismissListener(this)).create().show();
        }
    }
}
