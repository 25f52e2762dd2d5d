/*
 * Collects an email address and asks the users API to send a password reset for it. The reset
 * button is enabled and drawn in full white only while the email field is not empty; this is
 * checked once when the view is built and again after every edit. On click, the email is wrapped
 * in a request body and sent through the shared users service, and a loading view covers the
 * screen until a response or error arrives. A 200 response marks the host activity's result as OK
 * and finishes it, while errors are shown through the error toaster.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.R;
import com.alvero.model.usermodels.RequestResetPasswordBody;
import com.alvero.service.retrofit.usersapi.DiscardRequestResetPasswordErrorAction;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.UsersService;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ResetPasswordFragment extends BaseFragment {

    private EditText emailEditText;

    /**
     * Shown after a request is started and hidden again by either subscriber callback.
     */
    View loadingView;

    private TextView resetFailedText;

    /**
     * Holds the UsersApiClient singleton; requests go through its usersService field, whose
     * usersApi and responseTransformer are used together on each click.
     */
    private UsersApiClient usersService;

    public ResetPasswordFragment() {
    }

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_reset_password, viewGroup, false);
        this.loadingView = view.findViewById(R.id.fragment_reset_password_loadingView);
        this.usersService = UsersApiClient.getInstance();
        Button button = (Button) view.findViewById(R.id.reset_password_button);
        this.emailEditText = (EditText) view.findViewById(R.id.email_edit_text);
        this.resetFailedText = (TextView) view.findViewById(R.id.reset_password_failed);
        // Only afterTextChanged does any work; it resets the text color and re-evaluates the
        // button after each edit.
        this.emailEditText.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void afterTextChanged(Editable editable) {
                emailEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.waitr_medium_text));
                // The test is for an exactly empty string, so whitespace such as "  " still
                // enables the button.
                if (emailEditText.getText().toString().equals("")) {
                    button.setEnabled(false);
                    button.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
                    return;
                }
                button.setEnabled(true);
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });
        // The watcher fires only on later changes, so the button state is set here once for
        // whatever text the field already holds when the view is created.
        if (this.emailEditText.getText().toString().equals("")) {
            button.setEnabled(false);
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        } else {
            button.setEnabled(true);
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        button.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View clickedView) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                // The button is disabled while the field is empty, but the click path checks again
                // and falls through to the toast below if the text is empty.
                if (!ResetPasswordFragment.this.emailEditText.getText().toString().equals("")) {
                    RequestResetPasswordBody requestResetPasswordBody = new RequestResetPasswordBody();
                    requestResetPasswordBody.setEmail(ResetPasswordFragment.this.emailEditText.getText().toString());
                    UsersService service = ResetPasswordFragment.this.usersService.usersService;
                    // doOnError runs the discard action on a failure before the response
                    // transformer is applied; the request runs on a new thread and results come
                    // back on the main thread so the subscriber can touch views.
                    Observable observable = service.usersApi.requestResetPassword(requestResetPasswordBody)
                            .doOnError(new DiscardRequestResetPasswordErrorAction(service))
                            .compose(service.responseTransformer())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());
                    observable.subscribe(new Subscriber() {
                        public final void onCompleted() {
                            Log.e("reset pass", "on Complete");
                        }

                        public final void onError(Throwable th) {
                            // The loading view is hidden on error as well as on a
                            // response, so it never stays up after the request ends.
                            ResetPasswordFragment.this.loadingView.setVisibility(View.GONE);
                            // getActivity() returns null once the fragment is detached, for
                            // example if the user leaves before the request ends; the toast is
                            // then skipped.
                            if (ResetPasswordFragment.this.getActivity() != null) {
                                ErrorToaster.getInstance().showError(ResetPasswordFragment.this.getActivity(), th);
                            }
                        }

                        public final void onNext(Object obj) {
                            Response response = (Response) obj;
                            Log.e("Phone", "in OnNext");
                            ResetPasswordFragment.this.loadingView.setVisibility(View.GONE);
                            // Only an exact 200 closes the screen; any other code delivered here,
                            // such as 404, just hides the loading view and leaves the user on this
                            // screen with no message.
                            if (response.code() == 200 && ResetPasswordFragment.this.getActivity() != null) {
                                ResetPasswordFragment.this.getActivity().setResult(Activity.RESULT_OK);
                                ResetPasswordFragment.this.getActivity().finish();
                            }
                        }
                    });
                    // The loading view is shown only after the request has been
                    // handed off.
                    ResetPasswordFragment.this.loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                // Reached only when the field text is exactly empty at click time.
                Toast.makeText(ResetPasswordFragment.this.getActivity(), "You must include an email address to reset your password.", Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    public final void onResume() {
        super.onResume();
    }
}
