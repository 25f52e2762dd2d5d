/*
 * Receives the update-user response on the main thread and hides the loading view. On HTTP 200 it
 * stores the returned user as the session user and closes the host activity. Any other status
 * leaves the screen open with no message, and a transport error is shown through ErrorToaster.
 */
package com.alvero.fragment;

import android.util.Log;
import android.view.View;

import com.alvero.model.usermodels.User;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

final class ChangeBirthdayUpdateObserver extends Subscriber {
    final ChangeBirthdayFragment fragment;

    ChangeBirthdayUpdateObserver(ChangeBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    public final void onNext(Object result) {
        Response<User> response = (Response) result;
        Log.e("Update User", "in OnNext");

        this.fragment.loadingView.setVisibility(View.GONE);

        if(response.code() == 200) {

            this.fragment.userSession.currentUser = response.body();

            // The activity can be gone if the fragment detached while the request ran.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        }
    }


    public final void onCompleted() {
        Log.e("Update User", "on Complete");
    }

    public final void onError(Throwable throwable) {
        this.fragment.loadingView.setVisibility(View.GONE);
        if (fragment.getActivity() != null) {
            ErrorToaster.getInstance().showError(fragment.getActivity(), throwable);
        }
    }
}
