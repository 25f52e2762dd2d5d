/*
 * Form for adding or editing one of the signed-in user's phone numbers, each with a label. The
 * arguments set the mode: a parent tag, a list position and a parent other than the
 * account-creation class put it in edit mode for that entry of the cached user's phone list;
 * otherwise the form starts empty. The fragment watches its own number field to enable or disable
 * the save button. It shares its fields, the cached session, the API client, the loading view and
 * the position with the save, remove and observer classes in this package. Those classes call the
 * server and then update the cached list.
 */
package com.alvero.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.alvero.R;
import com.alvero.model.CreateAccount;
import com.alvero.model.WTRFragment;
import com.alvero.model.usermodels.Phone;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.utility.CardNumberFilter;

import io.card.payment.ui.Appearance;

public class AddTelephoneFragment extends WTRFragment implements TextWatcher {

  public static final String TAG = AddTelephoneFragment.class.getSimpleName() + ".TAG";

  /**
   * Index into the cached user's phone list for the entry being edited, or -1 when adding; the
   * update and delete observers change that same index.
   */
  int numberPosition;
  private String originalLabel;
  /**
   * Tag of the screen that opened this one; it is compared with the account-creation class string
   * to decide whether any server call is made.
   */
  String parentFragment;

  // Listeners
  private CardNumberFilter phoneNumberValidator;

  // Views
  EditText phoneNumberField;
  EditText labelField;
  private Button saveButton;
  View loadingView;

  // Fields
  private int mediumTextColor;
  private String currentNumberText = "";
  private String originalNumber;
  private boolean numberValid = false;
  private boolean submitting = false;
  /**
   * True while onCreateView fills the fields from the stored phone, so focusEmptyField does not
   * move focus during those setText calls.
   */
  private boolean populating = false;

  UsersApiClient usersApiClient;
  SessionManager sessionManager;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
    getActivity().setTitle(R.string.add_telephone_title);
    // The instance is retained across configuration changes, so the fields set here survive a
    // rotation and onCreate is not run again.
    setRetainInstance(true);
    usersApiClient = UsersApiClient.getInstance();
    sessionManager = SessionManager.getInstance();

    // Arguments are required, because a null bundle makes the next line throw.
    Bundle arg = getArguments();

    parentFragment = arg.getString("parent_fragment");
    // A missing position becomes -1, which the checks below treat as add mode.
    numberPosition = arg.getInt("number_position", -1);

    if (parentFragment == null || numberPosition == -1) {
      originalNumber = "";
      originalLabel = "";
    } else if (!parentFragment.equals(CreateAccount.class.toString())) {
      Phone oldTelephone = sessionManager.currentUser.getPhones().get(numberPosition);

      // Keeps only the digits, so "(555) 123-4567" becomes "5551234567", the same form the save
      // path sends.
      originalNumber = oldTelephone.getPhoneNumber().replaceAll("[^\\d]", "");
      originalLabel = oldTelephone.getLabel();
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View fragView = inflater.inflate(getLayoutResId(), container, false);
    loadingView = fragView.findViewById(R.id.fragment_add_telephone_loadingView);
    mediumTextColor = ContextCompat.getColor(getActivity(), R.color.waitr_medium_text);
    phoneNumberField =
        (EditText) fragView.findViewById(R.id.fragment_add_telephone_edtvTelephoneNumber);

    phoneNumberValidator = new CardNumberFilter();

    // The dialer listener, used as a filter, limits input to dialer characters; the second filter
    // is the validator, which also watches the text.
    phoneNumberField.setFilters(
        new InputFilter[] { new DialerKeyListener(), phoneNumberValidator });
    // The validator is registered as a watcher before the fragment, so its state is already
    // updated when afterTextChanged asks whether the number is complete.
    phoneNumberField.addTextChangedListener(phoneNumberValidator);
    phoneNumberField.addTextChangedListener(this);

    labelField = (EditText) fragView.findViewById(R.id.fragment_add_telephone_edtvLabel);

    saveButton = (Button) fragView.findViewById(R.id.fragment_add_telephone_save_button);
    Button removeNumberButton =
        (Button) fragView.findViewById(R.id.fragment_add_telephone_remove_number);

    removeNumberButton.setOnClickListener(new RemoveNumberClickListener(this, fragView));

    // Edit mode only, by the same test as in onCreate. The stored number is shown as saved,
    // without stripping non-digits, and the remove button is revealed.
    if ((parentFragment != null && numberPosition != -1) && !(parentFragment.equals(
        CreateAccount.class.toString()))) {
      populating = true;
      Phone oldTelephone = sessionManager.currentUser.getPhones().get(numberPosition);

      phoneNumberField.setText(oldTelephone.getPhoneNumber());
      labelField.setText(oldTelephone.getLabel());
      removeNumberButton.setVisibility(View.VISIBLE);

      // The cursor goes to the end of each prefilled field.
      phoneNumberField.setSelection(phoneNumberField.length());
      labelField.setSelection(labelField.length());
      populating = false;
    }
    saveButton.setOnClickListener(new SaveClickListener(this, fragView));

    // In add mode the number field is empty, so it takes focus.
    if (phoneNumberField.length() == 0) {
      focusEmptyField();
    }

    return fragView;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clears items added by the host or by other fragments, so this screen shows no menu entries.
    menu.clear();

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up arrow closes the whole activity.
      case android.R.id.home:
        getActivity().finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override public String getSubTag() {
    return TAG;
  }

  @Override protected void subscribeForNetworkRequests() {

  }

  @Override protected void unsubscribeFromNetworkRequests() {

  }

  @Override public int getLayoutResId() {
    return R.layout.fragment_add_telephone;
  }

  @Override public void onResume() {
    super.onResume();

    // Only an empty number field gets the keyboard. Posting with a 200 ms delay makes the request
    // run after the current resume pass instead of during it.
    if (phoneNumberField.length() == 0) {
      phoneNumberField.requestFocus();
      phoneNumberField.postDelayed(new Runnable() {
        @Override public void run() {
          InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(
              Context.INPUT_METHOD_SERVICE);
          imgr.showSoftInput(phoneNumberField, 0);
        }
      }, 200);
    }
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override public void afterTextChanged(Editable s) {
    // Reacts only to edits of the number field, checked by comparing s with that field's own
    // Editable by identity.
    if (phoneNumberField != null && (s == phoneNumberField.getText())) {
      // When the validator reports the number as complete, the normal color is applied, focus
      // moves to an empty label, and save is enabled with white text. Otherwise the normal color
      // is applied, and save is disabled with muted text.
      if (phoneNumberValidator.isComplete()) {
        if (!phoneNumberValidator.isComplete()) {
          phoneNumberField.setTextColor(Appearance.TEXT_COLOR_ERROR);
          numberValid = false;
          saveButton.setEnabled(false);
          saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        } else {
          applyTextColor(phoneNumberField);
          focusEmptyField();
          numberValid = true;
          saveButton.setEnabled(true);
          saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
      } else {
        applyTextColor(phoneNumberField);
        numberValid = false;
        saveButton.setEnabled(false);
        saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
      }

      // The last text seen in the number field, stored after every edit, including edits that
      // leave the number incomplete.
      currentNumberText = phoneNumberField.getText().toString();
    }
  }

  private void applyTextColor(EditText editText) {
    editText.setTextColor(mediumTextColor);
  }

  /**
   * Moves focus to the first empty field, number before label. It does nothing while the fields
   * are being prefilled or when both fields hold text.
   */
  private void focusEmptyField() {
    if (!populating) {

      if (phoneNumberField.getText().length() == 0) {
        phoneNumberField.requestFocus();
      } else if (labelField.getText().length() == 0) {
        labelField.requestFocus();
      }
    }
  }
}
