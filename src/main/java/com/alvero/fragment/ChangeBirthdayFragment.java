/*
 * Screen where the signed-in user edits their birth date. The session user's stored yyyy-MM-dd
 * value is shown as MM/dd/yyyy, and each text edit re-checks the date to enable or mute the save
 * button. The save listener converts the date back and sends the update. The password row is
 * hidden when a Facebook access token exists, because the save listener then authenticates with
 * that token instead. The listener classes in this package read the package-private fields
 * directly.
 */
package com.alvero.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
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
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.ExpiryDateFilter;

import java.util.Locale;

public class ChangeBirthdayFragment extends WTRFragment implements TextWatcher {


    public static final String TAG = ChangeBirthdayFragment.class.getSimpleName() + ".TAG";



    View loadingView;

    EditText birthDateInput;
    EditText passwordInput;
    private Button saveButton;


    /**
     * Shared singletons are fetched in onCreate, so they are set before onCreateView reads the
     * session user.
     */
    UsersApiClient userService;
    SessionManager userSession;

    private String birthDate;
    private String formattedBirthDate;

    private ExpiryDateFilter birthDateWatcher;

    @Override
    protected void subscribeForNetworkRequests() {
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.userService = UsersApiClient.getInstance();
        this.userSession = SessionManager.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(this.getLayoutResId(), container, false);

        loadingView = rootView.findViewById(R.id.fragment_change_birthday_loadingView);


        User user = userSession.currentUser;
        this.birthDateInput = (EditText) rootView.findViewById(R.id.fragment_change_birthday_EditText);
        this.passwordInput = (EditText) rootView.findViewById(R.id.fragment_change_birthday_password_EditText);
        this.passwordInput.addTextChangedListener(this);

        // Prefill only when a birth date exists. For example, '1990-04-07' splits into year 1990,
        // month 4 and day 7 and is shown as '04/07/1990'. Spaces are stripped before parseInt.
        if(user.getBirthDate() != null){
            this.birthDate = user.getBirthDate();
            // stored as yyyy-MM-dd, shown as MM/dd/yyyy
            String[] pieces = user.getBirthDate().split("-");
            int month = Integer.parseInt(pieces[1].replace(" ", ""));

            int day = Integer.parseInt(pieces[2].replace(" ", ""));
            int year = Integer.parseInt(pieces[0].replace(" ", ""));

            formattedBirthDate = String.format(Locale.US, "%02d/%02d/%4d", month, day, year);
            birthDateInput.setText(formattedBirthDate);
            birthDateInput.setSelection(birthDateInput.length());
        }

        // Filters and watchers are attached after the prefill, so the prefilled text skips them
        // and afterTextChanged does not run for it. DialerKeyListener, used here as an
        // InputFilter, limits typed characters to dialer characters.
        this.birthDateWatcher = new ExpiryDateFilter();
        this.birthDateInput.setFilters(new InputFilter[]{new DialerKeyListener(), birthDateWatcher});
        this.birthDateInput.addTextChangedListener(birthDateWatcher);
        // This fragment's watcher is added after ExpiryDateFilter's, so it runs second on each
        // edit.
        this.birthDateInput.addTextChangedListener(this);

        this.saveButton = (Button) rootView.findViewById(R.id.fragment_change_birthday_save_button);
        this.saveButton.setOnClickListener(new ChangeBirthdaySaveClickListener(this, rootView));

        AppCompatCheckBox showPassword = (AppCompatCheckBox) rootView.findViewById(R.id.register_show_password_checkbox);

        LinearLayout passwordLayout = (LinearLayout) rootView.findViewById(R.id.password_layout);
            // With a Facebook token no password is asked for, which matches the save listener
            // sending the token identity instead.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if(accessToken != null){
                passwordLayout.setVisibility(View.GONE);
            }else{
                passwordLayout.setVisibility(View.VISIBLE);
            }


        showPassword.setOnCheckedChangeListener(new ChangeBirthdayShowPasswordListener(this));


        // Save starts disabled and muted, and only afterTextChanged enables it. Even a valid
        // prefilled date needs an edit in either field first.
        saveButton.setEnabled(false);
        saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.muted_white));
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu keeps other screens' items off this one.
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
        return R.layout.fragment_change_birthday;
    }

    @Override
    public String getSubTag() {
        return TAG;
    }

    /**
     * True when the text is non-empty and splits on '/' into exactly three pieces, e.g.
     * '04/07/1990'. Only the piece count is checked. Because split drops trailing empty pieces,
     * '04/07/' gives two pieces and fails.
     */
    final boolean isDateValid() {
        return !(this.birthDateInput.getText().toString().equals("")) &&
               this.birthDateInput.getText().toString().split("/").length == 3;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for edits in both the date and password fields, but only the date decides whether
        // save is enabled. White text marks enabled and muted white marks disabled.
        if (!this.isDateValid()) {
            this.saveButton.setEnabled(false);
            this.saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.muted_white));
        } else {
            this.saveButton.setEnabled(true);
            this.saveButton.setTextColor(ContextCompat.getColor(this.getActivity(), R.color.white));
        }
    }
}
