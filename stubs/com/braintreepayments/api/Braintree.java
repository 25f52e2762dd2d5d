// Stand-in for the Braintree Android SDK's v1 API (com.braintreepayments.api:braintree 1.x). Braintree is an
// outside payment gateway: setup succeeds for any non-empty client token, and tokenize() turns the card into
// a nonce locally, "tokencc_<last four digits>_<expiration date as typed, e.g. 12/25>_<random hex>", handed to
// the nonce listeners on the Android main looper, so the app's server can record the card as a gateway would.
// The card is not checked here, and the number leaves the device only as its last four digits.
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.models.CardBuilder;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Braintree {

    public interface Listener {
    }

    public interface PaymentMethodNonceListener extends Listener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    public interface BraintreeSetupFinishedListener {
        void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void setup(Context context, final String clientToken, final BraintreeSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (clientToken == null || clientToken.isEmpty()) {
                    Exception exception = new IllegalArgumentException("Braintree client token is empty");
                    listener.onBraintreeSetupFinished(false, null, exception.getMessage(), exception);
                } else {
                    listener.onBraintreeSetupFinished(true, new Braintree(), null, null);
                }
            }
        });
    }

    public <T extends Listener> void addListener(T listener) {
        listeners.add(listener);
    }

    public void tokenize(CardBuilder cardBuilder) {
        String number = cardBuilder.getCardNumber() == null ? "" : cardBuilder.getCardNumber();
        final String nonce = "tokencc_" + number.substring(Math.max(0, number.length() - 4)) + "_"
                + cardBuilder.getExpirationDate() + "_" + UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (listener instanceof PaymentMethodNonceListener) {
                        ((PaymentMethodNonceListener) listener).onPaymentMethodNonce(nonce);
                    }
                }
            }
        });
    }
}
