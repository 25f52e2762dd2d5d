/*
 * Screen for entering a new payment card or editing the nickname of a saved one, the mode being
 * chosen from the parent_fragment and card_position arguments. In new-card mode the card number,
 * expiry, CVV and zip fields each get a key listener plus a validator that is both an input filter
 * and a text watcher, and afterTextChanged folds their results into four flags that gate the save
 * button. Saving a new card requests a Braintree client token; BraintreeTokenCallback,
 * BraintreeSetupListener and AddCardCallback then tokenize the card and post it, reading and
 * writing this fragment's package-private fields. Edit mode shows masked, disabled fields and only
 * sends the nickname or deletes the card; those callbacks update the session user's card list and
 * finish the activity.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.alvero.R;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SecurityInfoActivity;
import com.alvero.model.CreateAccount;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.DeleteCardCall;
import com.alvero.service.retrofit.usersapi.GetBraintreeTokenCall;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import io.card.payment.CardIOActivity;
import com.alvero.utility.CardNumberValidator;
import io.card.payment.CardType;
import io.card.payment.CreditCard;
import com.alvero.utility.ExpiryValidator;
import com.alvero.utility.FixedLengthValidator;
import io.card.payment.ui.Appearance;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registered as a TextWatcher on the four validated fields, so afterTextChanged sees every edit in
 * new-card mode.
 */
public final class AddCreditCardFragment extends BaseFragment2 implements TextWatcher {

    private Button saveButton;
    private int mediumTextColor;
    /**
     * Singletons fetched in onCreate; the callback classes reach them through this fragment.
     */
    UsersApiClient usersApi;
    SessionManager userSession;

    /**
     * Package-private so the callback classes in this package can read the entered values.
     */
    EditText cardNumberEditText;
    EditText monthYearEditText;
    EditText cvvEditText;
    EditText zipcodeEditText;
    EditText nicknameEditText;

    /**
     * Underlines under the CVV and zip fields, turned red by AddCardCallback when the server
     * rejects those values.
     */
    View cvvUnderline;
    View zipcodeUnderline;

    /**
     * Inline error texts that AddCardCallback fills and shows or hides.
     */
    TextView cvvIncorrectTextView;
    TextView zipcodeIncorrectTextView;

    /**
     * Raw parent_fragment argument; null means no parent was given, which is handled like adding a
     * new card.
     */
    String parentFragment;
    /**
     * Index into the session user's card list of the card being edited, or -1 when the argument is
     * missing.
     */
    int cardPosition;

    /**
     * Overlay shown while a request runs; on a successful token response it stays up through the
     * Braintree steps and is hidden by whichever step finishes or fails.
     */
    View loadingView;

    /**
     * Validators are created only in new-card mode, so they stay null while an existing card is
     * edited.
     */
    private CardNumberValidator cardNumberValidator;
    /**
     * Package-private because BraintreeSetupListener reads its month and year when building the
     * pending card.
     */
    ExpiryValidator expiryValidator;
    private FixedLengthValidator cvvValidator;
    private FixedLengthValidator zipcodeValidator;

    private ImageView cardLogo;

    /**
     * Filled by BraintreeSetupListener from the nonce and the entered fields; for a CreateAccount
     * parent it is only kept here and not sent.
     */
    Card pendingCard;

    /**
     * Per-field results written by afterTextChanged; save is enabled in new-card mode only when
     * all four are true.
     */
    private boolean numberValid = false;
    private boolean expiryValid = false;
    private boolean cvvValid = false;
    private boolean zipcodeValid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.add_credit_card_title);
        // Keeps this instance, with its arguments and validity flags, when the activity is
        // recreated, so onCreate does not run again.
        setRetainInstance(true);

        usersApi = UsersApiClient.getInstance();
        userSession = SessionManager.getInstance();

        Bundle bundle = getArguments();

        // getArguments() must be set. parent_fragment is compared with
        // CreateAccount.class.toString(), i.e. "class com.alvero.model.CreateAccount", so
        // callers must pass that exact string, not the simple name.
        parentFragment = bundle.getString("parent_fragment");
        cardPosition = bundle.getInt("card_position", -1);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_add_credit_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(getLayoutResId(), container, false);

        loadingView = rootView.findViewById(R.id.fragment_add_credit_card_loadingView);
        mediumTextColor = ContextCompat.getColor(getActivity(), R.color.waitr_medium_text);
        // Without a logged-in user the screen returns to the restaurant list and finishes; none of
        // the fields or listeners below are set up, and the bare inflated view is returned.
        if (SessionManager.getInstance().currentUser == null) {
            if (isAdded())
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            // CLEAR_TOP removes activities stacked above an existing restaurant list instance
            // instead of adding another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        } else {

            SpannableString paymentDetailSpannable = new SpannableString(getResources().getString(R.string.add_credit_card_payment_detail_message));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    startActivity(new Intent(getActivity(), SecurityInfoActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link text free of an underline while leaving the rest of the paint
                    // state from the superclass.
                    ds.setUnderlineText(false);
                }
            };
            // Only the final nine characters of the message become the link; for a 40-character
            // message the span covers indices 31 to 40.
            paymentDetailSpannable.setSpan(clickableSpan, paymentDetailSpannable.length() - 9, paymentDetailSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView detailTextview = (TextView) rootView.findViewById(R.id.payment_details_message);
            detailTextview.setText(paymentDetailSpannable);
            // LinkMovementMethod is what makes the ClickableSpan react to taps, and a transparent
            // highlight hides the pressed color.
            detailTextview.setMovementMethod(LinkMovementMethod.getInstance());
            detailTextview.setHighlightColor(Color.TRANSPARENT);

            cardNumberEditText = (EditText) rootView.findViewById(R.id.card_number_edit_text);
            cardLogo = (ImageView) rootView.findViewById(R.id.cardLogo);

            monthYearEditText = (EditText) rootView.findViewById(R.id.month_year_edit_text);
            cvvEditText = (EditText) rootView.findViewById(R.id.cvv_edit_text);
            zipcodeEditText = (EditText) rootView.findViewById(R.id.zipcode_edit_text);
            nicknameEditText = (EditText) rootView.findViewById(R.id.fragment_add_card_edtvLabel);

            cvvUnderline = rootView.findViewById(R.id.card_cvv_underline);
            zipcodeUnderline = rootView.findViewById(R.id.card_zipcode_underline);

            cvvIncorrectTextView = (TextView) rootView.findViewById(R.id.cvv_incorrect_textview);
            zipcodeIncorrectTextView = (TextView) rootView.findViewById(R.id.zipcode_incorrect_textview);

            final ImageView snapshotButton = (ImageView) rootView.findViewById(R.id.takeSnapshot);
            snapshotButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * Called when a view has been clicked.
                 *
                 * @param v The view that was clicked.
                 */
                @Override
                public void onClick(View v) {
                    snapshotButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // Opens the scanner directly from the click; its result comes back in
                    // onActivityResult with request code 0.
                    launchCardScanner();
                }
            });

            final Button removeCardButton = (Button) rootView.findViewById(R.id.fragment_add_credit_card_remove_card);
            // This button is made visible only in edit mode, further down.
            removeCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Delete Card")
                            .setMessage("Are you sure you want to edit this card?")
                            .setIcon(R.drawable.alert_dialog_icon)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion needs an existing card: a parent given, a position
                                    // given and the parent not CreateAccount; otherwise pressing
                                    // Ok does nothing.
                                    if (parentFragment != null && cardPosition != -1) {
                                        if (!parentFragment.equals(CreateAccount.class.toString())) {
                                            loadingView.setVisibility(View.VISIBLE);
                                            User user = userSession.currentUser;
                                            // The stored token of the card at cardPosition
                                            // identifies it in the delete request.
                                            String cardToken = user.getCards().get(cardPosition).getToken();
                                            // The index is handed to DeleteCardCallback, which
                                            // removes that entry from the card list on success.
                                            final int position = cardPosition;
                                            UsersApiClient client = usersApi;
                                            String userId = userSession.currentUser.getId();
                                            client.refreshCredential();
                                            // without a token the request runs after the token has been refreshed
                                            Observable observable = client.credential != null
                                                    ? client.usersService.deleteCard(client.getAuthHeader(), userId, cardToken)
                                                    : client.refreshSession().flatMap(new DeleteCardCall(client, userId, cardToken));
                                            // Work runs on a new thread and results arrive on the
                                            // main thread, which the callbacks need because they
                                            // change views.
                                            observable.subscribeOn(Schedulers.newThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new DeleteCardCallback(AddCreditCardFragment.this, position));

                                        }
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create()
                            .show();

                }
            });

            saveButton = (Button) rootView.findViewById(R.id.fragment_add_credit_card_save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    // Three cases: a CreateAccount parent with a position tokenizes a new card;
                    // any other parent with a position updates only the nickname of the saved
                    // card; no parent or no position tokenizes a new card.
                    if (parentFragment != null && cardPosition != -1) {
                        if (parentFragment.equals(CreateAccount.class.toString())) {
                            // Requests go out only when all four fields passed validation;
                            // otherwise the click gives haptic feedback only.
                            if (zipcodeValid && cvvValid && numberValid && expiryValid) {
                                if (!"prod".equals("mock") && !"prod".equals("")) {
                                    loadingView.setVisibility(View.VISIBLE);
                                }
    
                                UsersApiClient client = usersApi;
                                client.refreshCredential();
                                // The client token request is the first of three steps:
                                // BraintreeTokenCallback sets up Braintree with it and
                                // BraintreeSetupListener tokenizes and sends the card.
                                Observable observable = client.credential != null
                                        ? client.usersService.getBraintreeToken(client.getAuthHeader())
                                        : client.refreshSession().flatMap(new GetBraintreeTokenCall(client));
                                observable.subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new BraintreeTokenCallback(AddCreditCardFragment.this));
                            }
                        } else {
                            if (!"prod".equals("mock") && !"prod".equals("")) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                            User user = userSession.currentUser;
                            // Only the nickname is set on this body; it is sent with the user id
                            // and the id of the card at cardPosition, and UpdateCardCallback
                            // replaces that list entry with the card returned.
                            Card pendingCreditCard = new Card();
                            pendingCreditCard.setNickname(nicknameEditText.getText().toString());
                            usersApi.addCard(userSession.currentUser.getId(), user.getCards().get(cardPosition).getId(), pendingCreditCard).subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new UpdateCardCallback(AddCreditCardFragment.this));
                        }
                    } else {
                        // New card with no parent or no position: same token request as the
                        // CreateAccount case.
                        if (zipcodeValid && cvvValid && numberValid && expiryValid) {
                            if (!"prod".equals("mock") && !"prod".equals("")) {
                                loadingView.setVisibility(View.VISIBLE);
                            }

                            UsersApiClient client = usersApi;
                            client.refreshCredential();
                            Observable observable = client.credential != null
                                    ? client.usersService.getBraintreeToken(client.getAuthHeader())
                                    : client.refreshSession().flatMap(new GetBraintreeTokenCall(client));
                            observable.subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new BraintreeTokenCallback(AddCreditCardFragment.this));
                        }
                    }
                }
            });

            // Edit mode: a saved card of a parent other than CreateAccount is shown masked and
            // read-only, and only the nickname can change.
            if (parentFragment != null && cardPosition != -1 && !parentFragment.equals(CreateAccount.class.toString())) {
                if (!parentFragment.equals(CreateAccount.class.toString())) {
                    Card currentCard = userSession.currentUser.getCards().get(cardPosition);
                    // Only the last four digits are shown, e.g. last4 "1234" gives "**** **** ****
                    // 1234".
                    String shortNumber = "**** **** **** " + currentCard.getLast4();
                    cardNumberEditText.setText(shortNumber);
                    monthYearEditText.setText(currentCard.getExpirationDate());
                    // Fixed placeholders, not stored values; the fields are disabled below so they
                    // are never sent.
                    zipcodeEditText.setText("*****");
                    cvvEditText.setText("***");
                    nicknameEditText.setText(currentCard.getNickname());

                    // Remove is offered and scanning hidden, since the card number can no longer
                    // change.
                    removeCardButton.setVisibility(View.VISIBLE);
                    snapshotButton.setVisibility(View.GONE);

                    cardNumberEditText.setEnabled(false);
                    cardNumberEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_medium_text));

                    monthYearEditText.setEnabled(false);
                    monthYearEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_medium_text));
    
                    zipcodeEditText.setEnabled(false);
                    zipcodeEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_medium_text));
    
                    cvvEditText.setEnabled(false);
                    cvvEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_medium_text));

                    // Places the cursor after the existing nickname so typing appends to it.
                    nicknameEditText.setSelection(nicknameEditText.length());
                }
                // No validators or watchers are attached in this mode, so save is enabled here or
                // it would never become enabled.
                saveButton.setEnabled(true);
                saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {

                cardNumberValidator = new CardNumberValidator();
                // Each validator is added as a watcher before this fragment, so afterTextChanged
                // runs after the validator has seen the same edit.
                cardNumberEditText.addTextChangedListener(cardNumberValidator);
                cardNumberEditText.addTextChangedListener(this);
                // DigitsKeyListener as a filter drops non-digit characters before the validator
                // filter sees the text.
                cardNumberEditText.setFilters(new InputFilter[]{new DigitsKeyListener(), cardNumberValidator});

                expiryValidator = new ExpiryValidator();
                monthYearEditText.addTextChangedListener(expiryValidator);
                monthYearEditText.addTextChangedListener(this);
                // DateKeyListener accepts digits and date separators such as the slash in MM/yy.
                monthYearEditText.setFilters(new InputFilter[]{new DateKeyListener(), expiryValidator});

                // Starts at four digits; each card number edit resets it to the detected card
                // type's CVV length.
                cvvValidator = new FixedLengthValidator(4);
                cvvEditText.setFilters(new InputFilter[]{new DigitsKeyListener(), cvvValidator});
                cvvEditText.addTextChangedListener(cvvValidator);
                cvvEditText.addTextChangedListener(this);

                // Zip code must be exactly five digits.
                zipcodeValidator = new FixedLengthValidator(5);
                zipcodeEditText.setFilters(new InputFilter[]{new DigitsKeyListener(), zipcodeValidator});
                zipcodeEditText.addTextChangedListener(zipcodeValidator);
                zipcodeEditText.addTextChangedListener(this);
            
                // The flags start false on a fresh instance but keep earlier results on a retained
                // one, so the button state is taken from them.
                if (zipcodeValid && cvvValid && numberValid && expiryValid) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                } else {
                    saveButton.setEnabled(false);
                    saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
                }
            }
        
            // Focus is only moved when the number is empty; in edit mode the masked number is
            // already filled and focus is left alone.
            if (cardNumberEditText.length() == 0) {
                focusFirstEmptyField();
            }
        }

        return rootView;
    }

    /**
     * Left empty: requests are subscribed directly in the click handlers rather than through these
     * hooks.
     */
    @Override
    protected void subscribeForNetworkRequests() {
    }

    @Override
    protected void unsubscribeFromNetworkRequests() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any existing items before the base call, so this screen starts from an empty
        // options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; close the screen
            getActivity().finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one launchCardScanner uses.
        if (requestCode == 0) {
            if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                // Only non-empty scan values overwrite fields; each setText runs the validators
                // and afterTextChanged as if the text had been typed.
                if (scanResult.cardNumber != null && !scanResult.cardNumber.equals("")) {
                    cardNumberEditText.setText(scanResult.cardNumber);
                }
                if (scanResult.cvv != null && !scanResult.cvv.equals("")) {
                    cvvEditText.setText(scanResult.cvv);
                }

                // When either month or year is 0 the expiry field is left as it is.
                if (scanResult.expiryYear != 0 && scanResult.expiryMonth != 0) {
                    // Create a calendar object and set year and month
                    Calendar mycal = Calendar.getInstance();
                    // Day 1 is set first so the month change cannot roll over; on the 31st,
                    // setting February would otherwise land in March.
                    mycal.set(Calendar.DAY_OF_MONTH, 1);
                    mycal.set(Calendar.MONTH, scanResult.expiryMonth - 1);
                    mycal.set(Calendar.YEAR, scanResult.expiryYear);
                    // Month 3 and year 2027 format as "03/27", the same shape the expiry field
                    // expects.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.US);
                    sdf.setTimeZone(TimeZone.getDefault());
                    monthYearEditText.setText(sdf.format(mycal.getTime()));
                }
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result for request code 1 relaunches the scanner; grantResults is not consulted.
        if (requestCode == 1) {
            launchCardScanner();
        }
    }

    private void launchCardScanner() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        // Scanning reads the card number and, when possible, the expiry; CVV and postal code are
        // not required by the scanner.
        scanIntent.putExtra("io.card.payment.requireExpiry", false);
        scanIntent.putExtra("io.card.payment.scanExpiry", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);

        scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);

        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        // hides the manual entry button
        scanIntent.putExtra("io.card.payment.suppressManual", true);

        // Skips the scanner's own confirmation screen, so the scanned values come straight back to
        // this form.
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);

        startActivityForResult(scanIntent, 0);
    }

    /**
     * Validates the changed field once its validator reports a full length.  Invalid text is
     * colored with the error color, otherwise the default text color is restored.  The save
     * button is enabled only when all four fields are valid.
     *
     * @param editable the editable object whose text has been completely changed.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Comparing each field's Editable by identity picks out which field changed; the null
        // checks cover calls before the views are bound.
        if (cardNumberEditText != null && editable == cardNumberEditText.getText()) {
            // Validity is judged only at full length, so a partly typed value keeps the normal
            // color and counts as invalid.
            if (cardNumberValidator.hasFullLength()) {
                if (!cardNumberValidator.isValid()) {
                    // invalid number
                    cardNumberEditText.setTextColor(Appearance.TEXT_COLOR_ERROR);
                    numberValid = false;
                } else {
                    // valid number
                    resetFieldColor(cardNumberEditText);
                    // After a valid complete number, focus jumps to the first empty field, e.g.
                    // the expiry field on a fresh form.
                    focusFirstEmptyField();
                    numberValid = true;
                }
            } else {
                // not valid - keep typing (or remove)
                resetFieldColor(cardNumberEditText);
                numberValid = false;
            }

            // The logo follows every edit, including partial numbers.
            CardType cardType = CardType.fromCardNumber(editable.toString());
            cardLogo.setImageBitmap(cardType.imageBitmap(getActivity()));

            if (cvvEditText != null) {
                // the CVV length depends on the card type
                CardType type = CardType.fromCardNumber(cardNumberValidator.getValue());
                cvvValidator.requiredLength = type.cvvLength();
            }
        } else if ((monthYearEditText != null) && (editable == monthYearEditText.getText())) {

            if (expiryValidator.hasFullLength()) {
                if (!expiryValidator.isValid()) {
                    // invalid expiry date
                    monthYearEditText.setTextColor(Appearance.TEXT_COLOR_ERROR);
                    expiryValid = false;
                } else {
                    // valid expiry date
                    resetFieldColor(monthYearEditText);
                    focusFirstEmptyField();
                    expiryValid = true;
                }
            } else {
                // not valid - keep typing (or remove)
                resetFieldColor(monthYearEditText);
                expiryValid = false;
            }
        } else if ((cvvEditText != null) && (editable == cvvEditText.getText())) {
            if (cvvValidator.hasFullLength()) {
                if (!cvvValidator.isValid()) {
                    // invalid CVV
                    cvvEditText.setTextColor(Appearance.TEXT_COLOR_ERROR);
                    cvvValid = false;
                } else {
                    // valid CVV
                    resetFieldColor(cvvEditText);
                    focusFirstEmptyField();
                    cvvValid = true;
                }
            } else {
                // not valid - keep typing (or remove)
                resetFieldColor(cvvEditText);
                cvvValid = false;
            }
        } else if ((zipcodeEditText != null) && (editable == zipcodeEditText.getText())) {
            if (zipcodeValidator.hasFullLength()) {
                if (!zipcodeValidator.isValid()) {
                    // invalid zip code
                    zipcodeEditText.setTextColor(Appearance.TEXT_COLOR_ERROR);
                    zipcodeValid = false;
                } else {
                    // valid zip code
                    resetFieldColor(zipcodeEditText);
                    focusFirstEmptyField();
                    zipcodeValid = true;
                }
            } else {
                // not valid - keep typing (or remove)
                resetFieldColor(zipcodeEditText);
                zipcodeValid = false;
            }
        }

        // Recomputed after every edit of any of the four fields, so one field turning invalid
        // disables save again.
        if (zipcodeValid && cvvValid && numberValid && expiryValid) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.muted_white));
        }

    }

    /**
     * No-op.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        return;
    }

    /**
     * No-op.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        return;
    }

    private void resetFieldColor(EditText editText) {
        // mediumTextColor is read in onCreateView before any watcher can call this.
        editText.setTextColor(mediumTextColor);
    }

    /**
     * Moves the focus to the first field without text (number, expiry month/year, CVV, zip code);
     * clears the focus when all of them are filled.
     */
    private void focusFirstEmptyField() {
        if (cardNumberEditText.getText().length() == 0) {
            cardNumberEditText.requestFocus();
        } else if (monthYearEditText.getText().length() == 0) {
            monthYearEditText.requestFocus();
        } else if (cvvEditText.getText().length() == 0) {
            cvvEditText.requestFocus();
        } else if (zipcodeEditText.getText().length() == 0) {
            zipcodeEditText.requestFocus();
        } else {
            cardNumberEditText.clearFocus();
        }
    }

}
