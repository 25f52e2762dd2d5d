/*
 * Collects the user's first and last name as one registration step. The names are stored in the
 * shared CreateAccount singleton, and RegisterEmailActivity is started with the same return-to
 * value and add-password flag this fragment received. newInstance packs those two values into the
 * arguments, and onCreate unpacks them. onCreateView wires both fields to this fragment's
 * TextWatcher, so each edit re-runs hasRequiredFields and updates the Next button. It also
 * pre-fills the fields from any names already in the session and colours each underline to match
 * its field's focus.
 */
package com.alvero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.RegisterEmailActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.CreateAccount;
import com.alvero.model.WTRFragment;

public class RegisterNameFragment extends WTRFragment implements TextWatcher {

	private EditText firstNameField;
	private EditText lastNameField;
	View firstNameUnderline;
	View lastNameUnderline;
	private Button nextButton;
	private FrameLayout progressContainer;
	private FrameLayout loginContainer;

	private TextView maxStepText;

	/**
	 * Stays 0 when no arguments carry the return-to key; it is never changed here, only forwarded
	 * to the email step.
	 */
	private int returnTo = 0;
	/**
	 * Defaults to true; it picks the total step count shown and is forwarded unchanged to the
	 * email step.
	 */
	private boolean addPassword = true;

	private InputMethodManager inputMethodManager;

	/**
	 * Both values go into the fragment arguments so they are available again in onCreate.
	 */
	public static RegisterNameFragment newInstance(int returnTo, boolean addPassword) {
		RegisterNameFragment fragment = new RegisterNameFragment();
		Bundle args = new Bundle();
		args.putInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to", returnTo);
		args.putBoolean("com.alvero.fragments.user_agreement_fragment.add_password", addPassword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Both values are read only when the return-to key is present; otherwise the field
		// defaults stay, e.g. 0 and true.
		if (args != null && args.containsKey("com.alvero.fragments.user_agreement_fragment.account_created_return_to")) {
			returnTo = args.getInt("com.alvero.fragments.user_agreement_fragment.account_created_return_to");
			addPassword = args.getBoolean("com.alvero.fragments.user_agreement_fragment.add_password");
		}

		// Makes the framework call onCreateOptionsMenu, which empties the host activity's menu
		// while this screen shows.
		setHasOptionsMenu(true);

		getActivity().setTitle(R.string.login_title);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_register_name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(getLayoutResId(), container, false);
		CreateAccount currentSession = CreateAccount.getInstance();

		nextButton = (Button) view.findViewById(R.id.register_next_step);
		firstNameField = (EditText) view.findViewById(R.id.register_first_name);
		// One watcher is shared by both fields, so editing either one re-evaluates the button in
		// afterTextChanged.
		firstNameField.addTextChangedListener(this);

		lastNameField = (EditText) view.findViewById(R.id.register_last_name);
		lastNameField.addTextChangedListener(this);
		firstNameUnderline = (View) view.findViewById(R.id.register_first_name_underline);
		lastNameUnderline = (View) view.findViewById(R.id.register_last_name_underline);
		maxStepText = (TextView) view.findViewById(R.id.register_max_step);
		// The step total shown is 3 when a password step follows and 2 when it is skipped.
		if (addPassword) {
			maxStepText.setText("3");
		} else {
			maxStepText.setText("2");
		}

		// The underline turns the darker text colour while its field has focus and falls back to
		// the gray separator colour when focus leaves.
		firstNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					firstNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
							R.color.waitr_medium_text));
				} else {
					firstNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
							R.color.waitr_separator_inset_gray));
				}
			}
		});

		lastNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lastNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
							R.color.waitr_medium_text));
				} else {
					lastNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
							R.color.waitr_separator_inset_gray));
				}
			}
		});

		// The focus listeners fire only on later changes, so the underline colour for the current
		// focus state is applied once here.
		if (firstNameField.hasFocus()) {
			firstNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
					R.color.waitr_medium_text));
		} else {
			firstNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
					R.color.waitr_separator_inset_gray));
		}

		if (lastNameField.hasFocus()) {
			lastNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
					R.color.waitr_medium_text));
		} else {
			lastNameUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
					R.color.waitr_separator_inset_gray));
		}

		// Pre-fills the first name from an earlier visit. The watcher is already attached, so
		// setText also re-runs afterTextChanged.
		if (CreateAccount.getInstance() != null && CreateAccount.getInstance().getFirstName() != null
				&& !CreateAccount.getInstance().getFirstName().equals("")){
			firstNameField.setText(CreateAccount.getInstance().getFirstName());
		}

		if (CreateAccount.getInstance() != null && CreateAccount.getInstance().getLastName() != null
				&& !CreateAccount.getInstance().getLastName().equals("")){
			lastNameField.setText(CreateAccount.getInstance().getLastName());
		}

		progressContainer = (FrameLayout) view.findViewById(R.id.login_progress_container);
		loginContainer = (FrameLayout) view.findViewById(R.id.login_container);

		// Logged every time the view is created, not once per registration.
		AnalyticsSDKHelper.getInstance(getActivity()).logRegistrationStart();

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

				// The session singleton carries the names to the later password step, which reads
				// them back from CreateAccount when it builds the new user.
				CreateAccount.getInstance().setFirstName(firstNameField.getText().toString());
				CreateAccount.getInstance().setLastName(lastNameField.getText().toString());

				Intent intent = new Intent(getActivity(), RegisterEmailActivity.class);

				// The extra keys passed to the activity differ from this fragment's argument keys.
				intent.putExtra("com.alvero.activities.LoginActivity.account_created_return_to", returnTo);

				intent.putExtra("com.alvero.activities.LoginActivity.add_password", addPassword);

				startActivity(intent);
			}
		});

		// Sets the initial button state, covering a screen whose fields are still empty or were
		// just pre-filled.
		if (!hasRequiredFields()) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		}

		return view;
	}

	/*
	 * clear the options from the activity
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items the activity added, leaving this screen with an empty menu.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Passes when both fields have at least one character; whitespace counts, so " " and " " are
	 * accepted.
	 */
	private boolean hasRequiredFields() {
		// check that first and last name are entered
		if (firstNameField.getText().length() > 0 && lastNameField.getText().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after each edit to either field and keeps the button enabled only while both names are
	 * present.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// enable or disable button based on whether both names are entered
		if (!hasRequiredFields()) {
			nextButton.setEnabled(false);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_green_text));
		} else {
			nextButton.setEnabled(true);
			nextButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		}
	}

	@Override
	public String getSubTag() {
		// Produces "RegisterNameFragment.TAG".
		return RegisterNameFragment.class.getSimpleName() + ".TAG";
	}

	/**
	 * This step makes no network calls, so both subscription hooks are empty.
	 */
	@Override
	protected void subscribeForNetworkRequests() {
	}

	@Override
	protected void unsubscribeFromNetworkRequests() {
	}
}
