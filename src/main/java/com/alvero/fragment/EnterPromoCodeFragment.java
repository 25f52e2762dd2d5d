/*
 * Collects a promo code and checks it with the server for the current order. Before wiring the
 * button, it requires a logged-in user and an ordered restaurant, reloading a saved restaurant if
 * needed, and redirects away when either is missing. It then takes one snapshot of restaurant id,
 * subtotal, delivery fee, order method, user id and check ownership for the request. Submitting
 * upper-cases and URL-encodes the code and calls WTRAPIv2Service.validatePromoCode. A successful
 * reply goes back to the calling activity as a RESULT_OK intent carrying success, discount and the
 * code; other outcomes show an alert dialog.
 */
package com.alvero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.alvero.R;
import com.alvero.activity.EnterPromoCodeActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.WTRApplication;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.service.WTRAPIv2Service;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.utility.HttpResponseException;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public final class EnterPromoCodeFragment extends BaseFragment {

    private FrameLayout loadingView;
    private EditText promoCodeEdit;

    public EnterPromoCodeFragment() { }
    public static EnterPromoCodeFragment newInstance() { return new EnterPromoCodeFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_enter_promo_code, container, false);

        loadingView = (FrameLayout) viewRoot.findViewById(R.id.fragment_promo_code_loadingView);
        promoCodeEdit = (EditText) viewRoot.findViewById(R.id.promo_code_edit);
        Button codeSubmitButton = (Button) viewRoot.findViewById(R.id.promo_code_submit_button);

        // finish() does not end this method; the checks below still run.
        if(getActivity().getIntent() == null) {
            getActivity().finish();
        }
        // With no logged-in user, the toast shows only if the fragment is added, the restaurant
        // list is opened with CLEAR_TOP, and the bare view is returned with no button listener.
        if(SessionManager.getInstance().currentUser == null) {
            if(isAdded()) {
                Toast.makeText(getActivity(), "It seems like you have been logged out, please login again.", Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(com.facebook.FacebookSdk.getApplicationContext(), RestaurantListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            getActivity().finish();
            return viewRoot;
        }

        // getSavedRestaurant's return value is ignored; the store is checked again right after the
        // call.
        if(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
            WTROrderedItemsStore.getInstance(getActivity()).getSavedRestaurant();

            if(WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant() == null) {
                // Only when the fragment is attached does it toast, record the problem in
                // Crashlytics and redirect.
                if(isAdded()) {
                    Toast.makeText(getActivity(), "The app accidentally forgot the restaurant you were ordering from. Please try again.", Toast.LENGTH_LONG).show();

                    String message = "Message: The app accidentally forgot the restaurant you were ordering from. Please try again." +
                            "  userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                    // The exception only carries the message and user key;
                    // Crashlytics.logException records it as a non-fatal report.
                    HttpResponseException error = new HttpResponseException(message);
                    Crashlytics.logException(error);
                    Intent intentList = new Intent(getActivity().getApplicationContext(), RestaurantListActivity.class);

                    intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent intentReview = new Intent(getActivity(), OrderReviewActivity.class);
                    // Leaves order review on top of a restaurant list cleared to the top of the
                    // task.
                    getActivity().startActivities(new Intent[]{intentList, intentReview});
                    return viewRoot;
                }
            } else {
                // A successful reload is also reported to Crashlytics, with the user key.
                String message = "Message: The app fetched the restaurant successfully" +
                        "  userId: " + WTROrderedItemsStore.getInstance(getActivity()).getCurrentUserKey();
                HttpResponseException error = new HttpResponseException(message);
                Crashlytics.logException(error);
            }
        }

        // These values are fixed when the view is created; store changes made while this screen is
        // open do not reach the request.
        final long restaurantId = WTROrderedItemsStore.getInstance(getActivity()).getOrderedRestaurant().id;
        final BigDecimal subtotal = WTROrderedItemsStore.getInstance(getActivity()).getSubtotal();
        final BigDecimal deliveryFee = WTROrderedItemsStore.getInstance(getActivity()).getDeliveryFee();
        // A null order method is sent as ORDER_METHOD_UNKNOWN's value.
        final int orderMethod = WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod() != null ?
                WTROrderedItemsStore.getInstance(getActivity()).getOrderMethod().getValue() :
                WtrOrderMethod.ORDER_METHOD_UNKNOWN.getValue();
        final long userId = Long.valueOf(SessionManager.getInstance().currentUser.getId());
        // Check ownership comes from ownsCheck and is sent as the pay-whole-check flag.
        final boolean payWholeCheck = WTROrderedItemsStore.getInstance(getActivity()).ownsCheck();
        
        codeSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a code of spaces alone is still sent.
                if(promoCodeEdit.getText().toString().length() > 0) {
                    String promoCode = promoCodeEdit.getText().toString().toUpperCase();

                    try {
                        // The upper-cased code is URL-encoded for the request, e.g. "save 10"
                        // becomes "SAVE+10"; if encoding throws, the upper-cased raw text is sent.
                        promoCode = URLEncoder.encode(promoCodeEdit.getText().toString().toUpperCase(), "utf-8");
                    } catch (Exception e) {
                        Log.e("Encode Error", "Error Encoding Promo Code");
                    }
                    // Hidden again at the start of both completion callbacks.
                    loadingView.setVisibility(View.VISIBLE);

                    WTRAPIv2Service.SingletonHolder.INSTANCE.validatePromoCode(restaurantId, subtotal.toPlainString(),
                            deliveryFee.toPlainString(), promoCode, userId, orderMethod, payWholeCheck, new WTRAPIv2Service.CompletionHandler() {
                                @Override
                                public void apiRequestCompleted(int statusCode, Map<Class<?>,Object> responseObjects)
                                {
                                    loadingView.setVisibility(View.GONE);
                                    // Response objects are keyed by class, so the JSON body is
                                    // fetched under JSONObject.class.
                                    JSONObject response = (JSONObject) responseObjects.get(JSONObject.class);

                                    try
                                    {
                                        // Both fields are read before success is checked. A null
                                        // response or a missing field ends in the catch, which
                                        // logs and shows an error dialog.
                                        boolean success = response.getBoolean("success");
                                        double discount = response.getDouble("discount");
                                        if(success) {
                                            // Analytics and the result extras use the upper-cased
                                            // code as typed, not the encoded form.
                                            AnalyticsSDKHelper.getInstance(WTRApplication.getContext()).logPromoCodeRedemption(promoCodeEdit.getText().toString().toUpperCase(), getActivity());
                                            Intent intent = new Intent(getActivity(), EnterPromoCodeActivity.class);
                                            intent.putExtra("success", success);
                                            intent.putExtra("discount", discount);
                                            intent.putExtra("promoCode", promoCodeEdit.getText().toString().toUpperCase());
                                            // The intent only carries result data back to the
                                            // caller; finish() then returns to that activity.
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        } else {
                                            String errorTitle = "Error";
                                            String errorMessage = "Invalid response from server. Please contact customer support";

                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                            alertDialog.setTitle(errorTitle);
                                            alertDialog.setMessage(errorMessage);
                                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    } catch (Exception e) {
                                        Log.e("Error", "Error getting response");
                                        // Skips the dialog when the fragment has already left its
                                        // activity.
                                        if (getActivity() != null) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("Error")
                                                    .setMessage("Invalid response from server. Please contact customer support")
                                                    .setPositiveButton("Ok", null)
                                                    .show();
                                        }
                                    }
                                }

                                @Override
                                public void apiRequestFailed(int statusCode, String errorMessage)
                                {
                                    loadingView.setVisibility(View.GONE);
                                    // Unlike the completion path, this dialog shows the server's
                                    // own error message, and it is skipped once the fragment is
                                    // detached.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    String errorTitle = "Error";
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    alertDialog.setTitle(errorTitle);
                                    alertDialog.setMessage(errorMessage);
                                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alertDialog.show();

                                }
                            }
                    );
                }
                else {
                    Toast.makeText(getActivity(), "Please Enter a Promo Code", Toast.LENGTH_SHORT).show();
                }
            }
       });

        return viewRoot;
    }
}
