/*
 * Lets the signed-in user set a new password and sends it to the users API. The current password
 * goes along unless a Facebook access token exists, in which case the token does. onCreate takes
 * the shared API client and session singletons before onCreateView builds the view. Both password
 * fields report edits to this fragment, and afterTextChanged re-checks the new password with the
 * same rules as isPasswordValid. It uses the result to enable the save button and to show a check
 * or an X icon. Save sends an UpdatedUser off the main thread, and on HTTP 200 stores the returned
 * user in the session and finishes the host activity.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.alvero.R;
import com.alvero.model.WTRFragment;
import com.alvero.model.usermodels.UpdatedUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLoginIdentity;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.ErrorToaster;

import java.net.HttpURLConnection;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ChangePasswordFragment extends WTRFragment implements TextWatcher {

    /**
     * Returned by getSubTag; for this class it evaluates to "ChangePasswordFragment.TAG".
     */
    public static final String FRAGMENT_TAG = ChangePasswordFragment.class.getSimpleName() + ".TAG";

    /**
     * Bound in onCreateView; only the new-password field decides validity and drives the icons.
     */
    EditText currentPasswordEditText;

    EditText newPasswordEditText;

    /**
     * xMarkIcon and checkIcon show the new password's validity; afterTextChanged switches them
     * between VISIBLE and INVISIBLE.
     */
    private ImageView xMarkIcon;

    private ImageView checkIcon;

    private Button saveButton;

    View loadingView;

    /**
     * Set in onCreate; currentUserHolder.currentUser gives the id to update and is replaced after
     * a successful save.
     */
    UsersApiClient updateUserApi;
    SessionManager currentUserHolder;

    @ColorInt
    private int mediumTextColor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateUserApi = UsersApiClient.getInstance();
        currentUserHolder = SessionManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        final View view = inflater.inflate(getLayoutResId(), container, false);

        mediumTextColor = ContextCompat.getColor(getActivity(), R.color.waitr_medium_text);

        loadingView = view.findViewById(R.id.fragment_change_password_loadingView);
        checkIcon = (ImageView) view.findViewById(R.id.password_check);
        xMarkIcon = (ImageView) view.findViewById(R.id.password_x_mark);

        currentPasswordEditText = (EditText) view.findViewById(R.id.fragment_change_password_current_EditText);
        // Unlike the name screen, neither field is prefilled, so no watcher fires during setup.
        currentPasswordEditText.addTextChangedListener(this);
        newPasswordEditText = (EditText) view.findViewById(R.id.fragment_change_password_new_EditText);
        newPasswordEditText.addTextChangedListener(this);

        // The typeface comes from an asset path resolved through the activity, so the fragment
        // must be attached here.
        Typeface typeface = TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(typeface);

        SpannableStringBuilder textSpannableStringBuilder = new SpannableStringBuilder();
        TextView doesThisEmailBelongToExistingTextView = (TextView) view.findViewById(R.id.fragment_change_password_requirement_textView);
        textSpannableStringBuilder.append(doesThisEmailBelongToExistingTextView.getText());
        // The span covers characters 0 to 21 of the text taken from the layout, so that text must
        // be at least 21 characters long or setSpan throws IndexOutOfBoundsException.
        textSpannableStringBuilder.setSpan(typefaceSpan, 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        doesThisEmailBelongToExistingTextView.setText(textSpannableStringBuilder, TextView.BufferType.SPANNABLE);

        saveButton = (Button) view.findViewById(R.id.fragment_change_password_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Haptic tap on every press, before validation.
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // Only the new password is checked; an empty current-password field still passes.
                if(isPasswordValid()) {

                    // isPasswordValid rejects any space, so this removal changes nothing for input
                    // that gets this far.
                    String newPasswordString = newPasswordEditText.getText().toString().replace(" ", "");
                    // The current password is sent exactly as typed.
                    String passwordString = currentPasswordEditText.getText().toString();

                            /* Construct the profile changes to send */
                    UpdatedUser user = new UpdatedUser();
                    User currentUser = currentUserHolder.currentUser;
                    // Only the new password is set on the request; the name fields of UpdatedUser
                    // stay unset.
                    user.setPassword(newPasswordString);

                    // With a live Facebook access token, its user id and token authorise the
                    // change; without one, the typed current password does.
                    if(AccessToken.getCurrentAccessToken() != null){
                        UserLoginIdentity identity = new UserLoginIdentity();
                        identity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                        identity.setToken(AccessToken.getCurrentAccessToken().getToken());
                        user.setIdentity(identity);
                    }
                    else{
                        user.setCurrentPassword(passwordString);
                    }

                    // Hidden again in onError and in onNext, whichever arrives.
                    loadingView.setVisibility(View.VISIBLE);

                    // Because of the Response wrapper, non-2xx HTTP replies arrive in onNext with
                    // their code, and onError sees only failures to get or parse a reply.
                    Observable<Response<User>> updateUserObservable = updateUserApi.updateUser(currentUser.getId(), user);

                    // The request runs on a fresh thread, and the callbacks run on the main thread
                    // so they can change views.
                    updateUserObservable
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<User>>() {
                                @Override
                                public void onCompleted() {
                                    Log.e("Update User", "on Complete");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    loadingView.setVisibility(View.GONE);
                                    // The error may arrive after detach, when getActivity would be
                                    // null, so the toast is skipped then.
                                    if (isAdded()) {
                                        ErrorToaster.getInstance().showError(getActivity(), e);
                                    }
                                }

                                @Override
                                public void onNext(Response<User> usersResponse) {
                                    Log.e("Update User", "in OnNext");

                                    loadingView.setVisibility(View.GONE);

                                    // Only HTTP 200 stores the user and closes the screen. Any
                                    // other code only hides the spinner, with no message.
                                    switch (usersResponse.code()) {
                                        case HttpURLConnection.HTTP_OK:
                                            /* Update user in session */
                                            currentUserHolder.currentUser = usersResponse.body();

                                            // The same detach guard as in onError; the session is
                                            // still updated even if the activity is gone.
                                            if (isAdded()) {
                                                getActivity().finish();
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
                else{
                    // Shown when the new password breaks a rule; OK only dismisses the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Invalid Input")
                            .setMessage("Please ensure all fields are filled correctly and try again.")
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing to do
                                }
                            })
                            .create()
                            .show();
                }
            }
        });

        // The row is hidden when a token exists, matching the save handler, which then sends the
        // token instead of the current password.
        LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.password_layout);
        if(AccessToken.getCurrentAccessToken() != null){
            passwordLayout.setVisibility(View.GONE);
        }
        else{
            passwordLayout.setVisibility(View.VISIBLE);
        }

        AppCompatCheckBox showPasswordCheckBox = (AppCompatCheckBox) view.findViewById(R.id.register_show_password_checkbox);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both carets are saved because setInputType and setText move them; they are
                // restored once both fields are rewritten.
                int currentSelection = currentPasswordEditText.getSelectionStart();
                int newSelection = newPasswordEditText.getSelectionStart();

                // The checkbox toggles visibility for both fields together.
                if(isChecked){
                    currentPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    currentPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                Typeface typeface;
                CalligraphyTypefaceSpan typefaceSpan;
                SpannableStringBuilder textSpannableStringBuilder;
                
                // Each field is rewrapped in a span with the app font, since changing the input
                // type can reset the typeface. Each setText fires afterTextChanged.
                typeface = TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
                typefaceSpan = new CalligraphyTypefaceSpan(typeface);
                textSpannableStringBuilder = new SpannableStringBuilder();
                textSpannableStringBuilder.append(currentPasswordEditText.getText().toString());
                textSpannableStringBuilder.setSpan(typefaceSpan, 0, currentPasswordEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentPasswordEditText.setText(textSpannableStringBuilder, TextView.BufferType.SPANNABLE);

                // A separate span object is built for the second field rather than sharing the
                // first one.
                typeface = TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
                typefaceSpan = new CalligraphyTypefaceSpan(typeface);
                textSpannableStringBuilder = new SpannableStringBuilder();
                textSpannableStringBuilder.append(newPasswordEditText.getText().toString());
                textSpannableStringBuilder.setSpan(typefaceSpan, 0, newPasswordEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                newPasswordEditText.setText(textSpannableStringBuilder, TextView.BufferType.SPANNABLE);


                // Text lengths are unchanged, so both saved indexes are still inside their fields.
                currentPasswordEditText.setSelection(currentSelection);
                newPasswordEditText.setSelection(newSelection);

            }
        });

        // With the new-password field empty at creation, this disables and mutes the button;
        // afterTextChanged re-enables it once the rules are met.
        if(!isPasswordValid()) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from the activity or other fragments, so this screen shows no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the host activity without saving.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_change_password;
    }

    /**
     * Both hooks are empty; no request exists until save is tapped.
     */
    @Override
    protected void subscribeForNetworkRequests() {

    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

    }

    @Override
    public String getSubTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Valid means at least 8 characters, no space, at least one digit and at least one ASCII
     * letter. For example, "abc12345" passes, "abcdefgh" fails for lack of a digit, "12345678"
     * fails for lack of a letter, and "abcd 1234" fails on the space.
     */
    final boolean isPasswordValid(){
        boolean isPasswordValid;

        String password = newPasswordEditText.getText().toString();

        if(password.length() < 8) {
            isPasswordValid = false;
        }
        else if(password.contains(" ")) {
            isPasswordValid = false;
        }
        else if(password.matches(".*\\d.*")) {
            // The "+" inside ".*" still means just one letter or more; accented letters such as
            // "é" do not count.
            if(password.matches(".*[a-zA-Z]+.*")){
                isPasswordValid = true;
            }
            else{
                isPasswordValid = false;
            }
        }
        else{
            isPasswordValid = false;
        }

        return isPasswordValid;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start,
                              int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs for edits in either field, so the button tracks the new password even while
        // the user types the current one.
        if(!isPasswordValid()) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }
        else{
            saveButton.setEnabled(true);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        // The Editable is compared by reference to tell which field fired; edits to the
        // current-password field leave the icons alone.
        if ((newPasswordEditText != null && s == newPasswordEditText.getText())) {
            String newPasswordString = newPasswordEditText.getText().toString();
            boolean isValid = false;

            // These are the same rules as isPasswordValid applied to the same text, so isValid
            // always equals isPasswordValid().
            if (newPasswordString.length() < 8) {
                isValid = false;
            } else if (newPasswordString.contains(" ")) {
                isValid = false;
            } else if (newPasswordString.matches(".*\\d.*")) {
                if (newPasswordString.matches(".*[a-zA-Z]+.*")) {
                    isValid = true;
                } else {
                    isValid = false;
                }
            } else {
                isValid = false;
            }

            // There are three states. "abc12345" shows the check, "abc" shows the X, and an empty
            // field hides both. INVISIBLE keeps the icons' space in the layout.
            if(isValid && newPasswordEditText.getText().length() > 0) {
                checkIcon.setVisibility(View.VISIBLE);
                xMarkIcon.setVisibility(View.INVISIBLE);
            }
            else if(newPasswordEditText.getText().length() > 0){
                checkIcon.setVisibility(View.INVISIBLE);
                xMarkIcon.setVisibility(View.VISIBLE);
            }
            else{
                checkIcon.setVisibility(View.INVISIBLE);
                xMarkIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
}
