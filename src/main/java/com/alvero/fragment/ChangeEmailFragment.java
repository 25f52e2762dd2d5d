/*
 * Screen where the signed-in user changes their email. Edits to either field re-run the email
 * check and enable or mute the save button. The save listener then sends the new email with either
 * the Facebook token identity or the typed password. The password row is hidden when a Facebook
 * access token exists, since no password is sent in that case. The listener classes in this
 * package read the package-private fields directly.
 */
package com.alvero.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.alvero.R;
import com.alvero.model.WTRFragment;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.SessionManager;

public class ChangeEmailFragment extends WTRFragment implements TextWatcher {


    public static final String TAG = ChangeEmailFragment.class.getSimpleName() + ".TAG";



    /**
     * Shown by the save listener during the request and hidden by ChangeEmailUpdateObserver.
     */
    View loadingView;
    EditText newEmailInput;
    EditText passwordInput;


    UsersApiClient userService;
    SessionManager userSession;
    private Button saveButton;

    @Override
    protected void subscribeForNetworkRequests() {
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared singletons are set here so the save request and observer can reach them through
        // this fragment.
        this.userService = UsersApiClient.getInstance();
        this.userSession = SessionManager.getInstance();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(this.getLayoutResId(), container, false);

        loadingView = rootView.findViewById(R.id.fragment_change_email_loadingView);

        this.newEmailInput = (EditText) rootView.findViewById(R.id.fragment_change_email_new_email_EditText);
        // Both fields report to afterTextChanged, so typing in the password field also re-checks
        // the email.
        this.newEmailInput.addTextChangedListener(this);

        this.passwordInput = (EditText) rootView.findViewById(R.id.fragment_change_email_password_EditText);
        this.passwordInput.addTextChangedListener(this);

        this.saveButton = (Button) rootView.findViewById(R.id.fragment_change_email_save_button);
        this.saveButton.setOnClickListener(new ChangeEmailSaveClickListener(this, rootView));

        AppCompatCheckBox showPassword = (AppCompatCheckBox) rootView.findViewById(R.id.register_show_password_checkbox);

        LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.password_layout);
        // A token present means no password is asked for, which matches the save listener sending
        // the token identity instead.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if(accessToken != null){
            passwordLayout.setVisibility(View.GONE);
        }else{
            passwordLayout.setVisibility(View.VISIBLE);
        }


        showPassword.setOnCheckedChangeListener(new ChangeEmailShowPasswordListener(this));


        // Save starts disabled and muted, and only afterTextChanged enables it once a valid email
        // is typed.
        saveButton.setEnabled(false);
        saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.muted_white));

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing the menu keeps items added by other screens off this one.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up/home resets the activity title and pops this fragment off the back stack.
        if (id == android.R.id.home) {
            this.getActivity().setTitle("Tablefare");
            getFragmentManager().popBackStack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_change_email;
    }

    @Override
    public String getSubTag() {
        return TAG;
    }

    final boolean isEmailValid() {
        String email = this.newEmailInput.getText().toString();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // White text marks enabled and muted white marks disabled.
        if (!this.isEmailValid()) {
            this.saveButton.setEnabled(false);
            this.saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.muted_white));
        } else {
            this.saveButton.setEnabled(true);
            this.saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
        }
    }



}
