/*
 * Exposes to JavaScript, as RNBraintreeDropIn, a drop-in payment sheet call and a CVV-only
 * tokenize call. show checks the options, builds a DropInRequest with the PayPal, Google Pay and
 * vault settings, keeps the caller's promise in mPromise and starts the drop-in activity. The
 * result listener added in the constructor later settles that promise and clears it.
 * tokenizeForCVV does not touch mPromise: it tokenizes through a BraintreeFragment and settles its
 * own promise in the callback.
 */
package com.alvero.braintreedropin;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCallback;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.GooglePaymentRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

public class RNBraintreeDropInModule extends ReactContextBaseJavaModule {

  /**
   * Promise of the show call whose drop-in activity is still open; it is reset to null once
   * settled, so a result arriving with nothing pending is ignored.
   */
  private Promise mPromise;

  /**
   * Passed to startActivityForResult and matched in onActivityResult to tell drop-in results apart
   * from other activities' results.
   */
  private static final int DROP_IN_REQUEST = 1092;

  RNBraintreeDropInModule(ReactApplicationContext reactContext) {
    super(reactContext);

    // The listener sees every activity result of the React context, hence the request-code and
    // pending-promise checks below.
    reactContext.addActivityEventListener(new BaseActivityEventListener() {
      @Override
      public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == DROP_IN_REQUEST && mPromise != null) {
          if (resultCode == Activity.RESULT_OK) {
            // The drop-in result comes back as a parcelable extra; resolvePayment turns its nonce
            // into the resolved map and clears mPromise.
            DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
            PaymentMethodNonce paymentMethodNonce = result.getPaymentMethodNonce();
            resolvePayment(paymentMethodNonce, activity);
          } else if (resultCode == Activity.RESULT_CANCELED) {
            mPromise.reject("USER_CANCELLATION", "The user cancelled");
            mPromise = null;
          } else {
            // Any result code other than OK or cancelled counts as an error: the exception is read
            // from the drop-in's error extra and its message is used as both reject code and
            // message.
            Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
            mPromise.reject(error.getMessage(), error.getMessage());
            mPromise = null;
          }

        }
      }
    });
  }

  @Override
  public String getName() {
    return "RNBraintreeDropIn";
  }

  @ReactMethod
  public void show(final ReadableMap options, final Promise promise) {
    // These early rejections return before mPromise is assigned, so they leave any pending drop-in
    // call alone.
    if (options.isNull("clientToken")) {
      promise.reject("NO_CLIENT_TOKEN", "You must provide a client token");
      return;
    }

    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      promise.reject("NO_ACTIVITY", "There is no current activity");
      return;
    }

    String clientToken = options.getString("clientToken");

    // Each of the three flags stays false unless its key is present, so omitted options turn the
    // feature off.
    boolean isVaultManagerEnabled = false;

    if (options.hasKey("enableVaultManager")) {
      isVaultManagerEnabled = options.getBoolean("enableVaultManager");
    }

    boolean isGooglePayEnabled = false;

    if (options.hasKey("enableGooglePay")) {
      isGooglePayEnabled = options.getBoolean("enableGooglePay");
    }

    boolean isPayPalEnabled = false;

    if (options.hasKey("enablePayPal")) {
      isPayPalEnabled = options.getBoolean("enablePayPal");
    }

    DropInRequest dropInRequest = new DropInRequest().vaultManager(isVaultManagerEnabled).clientToken(clientToken);

    // PayPal and Google Pay are opt-in: each is disabled on the request unless its flag is true.
    if (!isPayPalEnabled)
      dropInRequest.disablePayPal();

    if (isGooglePayEnabled) {
      // validateGooglePayOptions has already rejected the promise, so this only needs to stop
      // before launch.
      if (!validateGooglePayOptions(options, promise)) return;

      // String.valueOf formats the double, so 10.5 becomes "10.5" and 10 becomes "10.0".
      String amount = String.valueOf(options.getDouble("amount"));
      String currencyCode = options.getString("currencyCode");
      String merchantId = options.getString("googleMerchantId");
      String companyName = options.getString("companyName");
      // Only the exact merchant id "test" selects the TEST environment; any other id, such as
      // "abc123", gives PRODUCTION.
      String googleMerchantEnv = "test".equals(merchantId) ? "TEST" : "PRODUCTION";

      dropInRequest.googlePaymentRequest(new GooglePaymentRequest()
              .transactionInfo(TransactionInfo.newBuilder()
                      .setTotalPrice(amount)
                      .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                      .setCurrencyCode(currencyCode)
                      .build())
              .googleMerchantId(merchantId)
              .googleMerchantName(companyName)
              .environment(googleMerchantEnv));
    } else {
      dropInRequest.disableGooglePayment();
    }

    // Stored only after every check has passed, right before the activity starts.
    mPromise = promise;
    currentActivity.startActivityForResult(dropInRequest.getIntent(currentActivity), DROP_IN_REQUEST);
  }

 @ReactMethod
  public void tokenizeForCVV(final ReadableMap parameters, final Promise promise) {

   if (!parameters.hasKey("clientToken")) {
     promise.reject("NO_CLIENT_TOKEN", "You must provide a client token.");
     return;
   }

   String clientToken = parameters.getString("clientToken");
   String cvv = parameters.getString("cvv");
   // The CVV is the only card field set and validation is off, so the tokenized card carries just
   // the CVV.
   CardBuilder cardBuilder = new CardBuilder()
     .cvv(cvv)
     .validate(false);
   BraintreeFragment mBraintreeFragment;

   try {
     // BraintreeFragment needs a FragmentActivity, so the current activity is cast; an invalid
     // client token raises InvalidArgumentException and rejects the promise.
     FragmentActivity activity = (FragmentActivity) getCurrentActivity();
     mBraintreeFragment = BraintreeFragment.newInstance(activity, clientToken);
   } catch (InvalidArgumentException e) {
     promise.reject("BRAINTREE_INSTANCE_EXCEPTION", e);
     return;
   }

   // Resolves with a map holding only the nonce, unlike show, which also returns type and
   // description.
   Card.tokenize(mBraintreeFragment, cardBuilder, new PaymentMethodNonceCallback() {
     @Override
     public void success(PaymentMethodNonce paymentMethodNonce) {
       WritableMap promiseResult = Arguments.createMap();
       promiseResult.putString("nonce", paymentMethodNonce.getNonce());
       promise.resolve(promiseResult);
     }

     @Override
     public void failure(Exception exception) {
       promise.reject("CARD_TOKENIZE_EXCEPTION", exception);
     }
   });
 }

  /**
   * Builds nonce, type and description from the drop-in nonce; a null nonce makes getNonce throw
   * NullPointerException, which becomes a PAYMENT_NONCE_RESOLVE_FAILED rejection, and in both
   * cases mPromise is cleared afterwards.
   */
  private void resolvePayment(PaymentMethodNonce paymentMethodNonce, Activity activity) {
    try {
      WritableMap promiseResult = Arguments.createMap();
      promiseResult.putString("nonce", paymentMethodNonce.getNonce());
      promiseResult.putString("type", paymentMethodNonce.getTypeLabel());
      promiseResult.putString("description", paymentMethodNonce.getDescription());
      mPromise.resolve(promiseResult);
    } catch (NullPointerException e) {
      mPromise.reject("PAYMENT_NONCE_RESOLVE_FAILED", "Failed to resolve payment nonce");
    }
    mPromise = null;
  }

  /**
   * Checks amount, currencyCode, companyName and googleMerchantId in that order and rejects with
   * the code of the first null one; for example, an amount present but no currencyCode gives
   * NO_CURRENCY_CODE, and true means all four were non-null.
   */
  private boolean validateGooglePayOptions(final ReadableMap options, final Promise promise) {
    if (options.isNull("amount")) {
      promise.reject("NO_AMOUNT", "You must provide an amount");
      return false;
    } else if (options.isNull("currencyCode")) {
      promise.reject("NO_CURRENCY_CODE", "You must provide a currency code");
      return false;
    } else if (options.isNull("companyName")) {
      promise.reject("NO_COMPANY_NAME","You must provide a company name");
      return false;
    } else if (options.isNull("googleMerchantId")) {
      promise.reject("NO_MERCHANT_ID", "You must provide a merchant id");
      return false;
    }
    return true;
  }
}
