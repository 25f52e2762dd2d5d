/*
 * Second step of saving a new card, run once Braintree.setup has finished with the client token.
 * When b is true it registers a nonce listener and then tokenizes the number, CVV, expiry and
 * postal code typed into the fragment. When the nonce arrives it builds fragment.pendingCard and,
 * unless the parent is CreateAccount, posts the nonce and nickname to the users API, with
 * AddCardCallback handling the reply. When b is false it hides the loading view and shows an
 * alert.
 */
package com.alvero.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.alvero.model.CreateAccount;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewCard;
import com.alvero.service.retrofit.usersapi.AddCardCall;
import com.alvero.service.retrofit.usersapi.UsersApiClient;
import com.alvero.service.retrofit.usersapi.SessionManager;

import io.card.payment.CardType;

import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Tokenizes the entered card once Braintree setup has finished and adds the card to the user.
 */
class BraintreeSetupListener implements Braintree.BraintreeSetupFinishedListener {
    /**
     * Source of the entered field values and target of pendingCard.
     */
    private final AddCreditCardFragment fragment;
    BraintreeSetupListener(AddCreditCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBraintreeSetupFinished(boolean b, Braintree braintree, String s, Exception e) {
        if (b) {
            // The listener is registered before tokenize is called so the nonce callback is in
            // place when tokenization finishes.
            braintree.addListener(new Braintree.PaymentMethodNonceListener() {
                @Override
                public void onPaymentMethodNonce(String token) {
                    fragment.pendingCard = new Card();
                    fragment.pendingCard.setToken(token);
                    // Month and year are written without zero padding, so month 3 gives a string
                    // starting with "3/".
                    fragment.pendingCard.setExpirationDate(String.format(Locale.US, "%d/%d", fragment.expiryValidator.month, fragment.expiryValidator.year));
                    // Takes the last four characters of the entered number; this relies on the
                    // number having passed validation, which only happens at full length.
                    fragment.pendingCard.setLast4(fragment.cardNumberEditText.getText().toString()
                            .substring(fragment.cardNumberEditText.getText().length() - 4));
                    fragment.pendingCard.cardType(CardType
                            .fromCardNumber(fragment.cardNumberEditText.getText().toString())
                            .getDisplayName("en-us"));
                    fragment.pendingCard.setNickname(fragment.nicknameEditText.getText().toString());

                    // For a CreateAccount parent the card is only kept in pendingCard and no
                    // request is sent from here.
                    if (!fragment.parentFragment.equals(CreateAccount.class.toString())) {

                        // The request body carries the nonce and nickname taken from pendingCard.
                        NewCard pendingCreditCard = new NewCard();
                        pendingCreditCard.setNonce(fragment.pendingCard.getToken());
                        pendingCreditCard.setNickname(fragment.pendingCard.getNickname());
                        UsersApiClient client = fragment.usersApi;
                        client.refreshCredential();
                        // without a token the request runs after the token has been refreshed
                        Observable observable = client.credential != null
                                ? client.usersService.createCard(client.getAuthHeader(), SessionManager.getInstance().currentUser.getId(), pendingCreditCard)
                                : client.refreshSession().flatMap(new AddCardCall(client, pendingCreditCard));
                        observable.subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new AddCardCallback(fragment));
                    }
                }
            });
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(fragment.cardNumberEditText.getText().toString())
                    .cvv(fragment.cvvEditText.getText().toString());
            // The expiry is passed as typed, in MM/yy form such as "03/27".
            cardBuilder.expirationDate(fragment.monthYearEditText.getText().toString());
            braintree.tokenize(cardBuilder.postalCode(fragment.zipcodeEditText.getText().toString()));
        } else {
            fragment.loadingView.setVisibility(View.GONE);
            // The OK button only closes the dialog, leaving the form open for correction.
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle("Unable to Add Card")
                    .setMessage("Card validation was unsuccessful. Please check your information and try again.")
                    .setPositiveButton("OK", new OkDialogClickListener(fragment))
                    .create()
                    .show();
        }
    }
}
