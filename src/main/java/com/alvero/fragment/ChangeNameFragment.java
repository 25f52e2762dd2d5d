/*
 * Lets the signed-in user edit their first and last name and send the change to the users API.
 * onCreate takes the shared API client and session singletons, so it must run before onCreateView,
 * which reads the session's current user to prefill both name fields. All three text fields report
 * edits back to this fragment, and afterTextChanged re-runs isInputValid to enable or mute the
 * save button. Tapping save builds an UpdatedUser that carries either the current Facebook access
 * token or the typed password. It then runs the update off the main thread, and on HTTP 200 stores
 * the returned user in the session and finishes the host activity.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class ChangeNameFragment extends WTRFragment implements TextWatcher {

    /**
     * Returned by getSubTag; for this class it evaluates to "ChangeNameFragment.TAG".
     */
    public static final String FRAGMENT_TAG = ChangeNameFragment.class.getSimpleName() + ".TAG";

    /**
     * The three fields and the loading view are bound in onCreateView and are null before it runs,
     * while isInputValid and afterTextChanged dereference the name fields.
     */
    EditText firstNameEditText;

    EditText lastNameEditText;

    EditText passwordEditText;

    private Button saveButton;

    View loadingView;

    /**
     * Both are filled in onCreate from shared singletons; currentUserHolder.currentUser supplies
     * the prefill and the user id, and is replaced after a successful update.
     */
    UsersApiClient updateUserApi;
    SessionManager currentUserHolder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateUserApi = UsersApiClient.getInstance();
        currentUserHolder = SessionManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(getLayoutResId(), container, false);

        loadingView = view.findViewById(R.id.fragment_change_name_loadingView);

        firstNameEditText = (EditText) view.findViewById(R.id.fragment_change_name_first_name_EditText);
        // Every field, the password included, reports to this fragment, so afterTextChanged runs
        // after an edit to any of them even though only the names decide validity.
        firstNameEditText.addTextChangedListener(this);
        lastNameEditText = (EditText) view.findViewById(R.id.fragment_change_name_last_name_EditText);
        lastNameEditText.addTextChangedListener(this);
        passwordEditText = (EditText) view.findViewById(R.id.fragment_change_name_password_EditText);
        passwordEditText.addTextChangedListener(this);

        // saveButton must be bound before the setText calls below: the watchers are already
        // attached, and afterTextChanged touches the button.
        saveButton = (Button) view.findViewById(R.id.fragment_change_name_save_button);

        // Each setText fires afterTextChanged, so the save button already reflects the prefilled
        // names when the view is returned.
        firstNameEditText.setText(currentUserHolder.currentUser.getFirstName());
        lastNameEditText.setText(currentUserHolder.currentUser.getLastName());

        // Puts the cursor after the prefilled text instead of at position 0.
        firstNameEditText.setSelection(firstNameEditText.length());
        lastNameEditText.setSelection(lastNameEditText.length());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

                // Only the two name fields are checked here; an empty password still passes.
                if(isInputValid()) {

                    // Only the plain space character is removed, so "Mary Ann" is sent as
                    // "MaryAnn".
                    String firstNameString = firstNameEditText.getText().toString().replace(" ", "");
                    String lastNameString = lastNameEditText.getText().toString().replace(" ", "");
                    // The password is sent exactly as typed, without trimming.
                    String passwordString = passwordEditText.getText().toString();

                            /* Construct the profile changes to send */
                    UpdatedUser user = new UpdatedUser();
                    // The id of the session user read here picks which record the server updates.
                    User currentUser = currentUserHolder.currentUser;
                    user.setFirstName(firstNameString);
                    user.setLastName(lastNameString);

                    // With a live Facebook access token, its user id and token string stand in for
                    // the password; without one, the typed current password goes in the request.
                    // The same test hides or shows the password row below.
                    if(AccessToken.getCurrentAccessToken() != null){
                        UserLoginIdentity identity = new UserLoginIdentity();
                        identity.setUid(AccessToken.getCurrentAccessToken().getUserId());
                        identity.setToken(AccessToken.getCurrentAccessToken().getToken());
                        user.setIdentity(identity);
                    }
                    else{
                        user.setCurrentPassword(passwordString);
                    }

                    // Hidden again in both onError and onNext, so the spinner clears whether the
                    // request fails or returns.
                    loadingView.setVisibility(View.VISIBLE);

                    // With a Response wrapper, Retrofit's RxJava adapter delivers non-2xx replies
                    // to onNext with their status code, and only transport or parsing failures
                    // reach onError.
                    Observable<Response<User>> updateUserObservable = updateUserApi.updateUser(currentUser.getId(), user);

                    // The request runs on a fresh thread, and the callbacks come back on the main
                    // thread so they can touch views.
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
                                    ErrorToaster.getInstance().showError(getActivity(), e);
                                }

                                @Override
                                public void onNext(Response<User> usersResponse) {
                                    Log.e("Update User", "in OnNext");

                                    loadingView.setVisibility(View.GONE);

                                    // Only HTTP 200 acts. Any other code, such as 401, just hides
                                    // the spinner and leaves the screen open with no message.
                                    switch (usersResponse.code()) {
                                        case HttpURLConnection.HTTP_OK:
                                            /* Update user in session */
                                            currentUserHolder.currentUser = usersResponse.body();

                                            // The reply can arrive after the fragment is detached,
                                            // when getActivity would return null.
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
                    // Shown when either name is empty; its OK button only dismisses the dialog.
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

        // The password row is hidden when a token exists, because the request then carries the
        // token instead of a password.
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
                // The caret is saved here because setInputType and setText move it; it is restored
                // at the end.
                int selection = passwordEditText.getSelectionStart();
                if(isChecked){
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type can reset the field's typeface, so the text is rewrapped
                // in a span carrying the app font.
                Typeface typeface = TypefaceUtils.load(getActivity().getAssets(), "fonts/AvenirNext-Medium.ttf");
                CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(typeface);

                SpannableStringBuilder textSpannableStringBuilder = new SpannableStringBuilder();
                textSpannableStringBuilder.append(passwordEditText.getText().toString());
                // The span covers the whole text; an empty password gives a zero-length span.
                textSpannableStringBuilder.setSpan(typefaceSpan, 0, passwordEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // This setText fires afterTextChanged again, which re-evaluates the save button.
                passwordEditText.setText(textSpannableStringBuilder, TextView.BufferType.SPANNABLE);

                // The text length is unchanged, so the saved index is still inside the text.
                passwordEditText.setSelection(selection);

            }
        });

        // There is no else branch: when the names are valid, the button keeps the enabled, white
        // state set by afterTextChanged during the prefill.
        if(!isInputValid()) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or by other fragments, so this screen shows no menu
        // items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the host activity without saving anything.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_change_name;
    }

    /**
     * Both hooks are empty; no request is started until save is tapped.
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
     * Returns true only when both name fields hold at least one character. A name of only spaces
     * passes here and becomes an empty string after the space removal in the save handler.
     */
    final boolean isInputValid(){
        boolean isValid = true;

        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();

        if(firstName.length() > 0 && lastName.length() > 0){
            isValid = true;
        }
        else{
            isValid = false;
        }

        return isValid;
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
        // Runs after every edit to any of the three fields and requires the fragment to be
        // attached, because getActivity supplies the context for resolving colors.
        if(!isInputValid()) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }
        else{
            saveButton.setEnabled(true);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

    }
}
