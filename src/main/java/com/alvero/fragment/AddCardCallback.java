/*
 * Subscriber for the create-card request, the last step of saving a new card. A 200 reply is
 * logged to analytics, appended to the session user's card list and closes the screen. On error,
 * the message text decides which of the CVV and zip fields get a red underline and an inline
 * message. Messages that name neither field clear both marks and go to ErrorToaster instead.
 */
package com.alvero.fragment;

import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.alvero.R;
import com.alvero.model.AnalyticsSDKHelper;
import com.alvero.model.usermodels.Card;
import com.alvero.utility.ErrorToaster;

import retrofit2.Response;
import rx.Subscriber;

/**
 * Handles the response of adding a new card; marks the CVV and zip code fields on validation errors.
 */
class AddCardCallback extends Subscriber {
    /**
     * Fragment whose package-private views and session this callback reads and updates.
     */
    private final AddCreditCardFragment fragment;

    AddCardCallback(AddCreditCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object object) {
        // The raw Subscriber receives Object, which is cast here to Response<Card>; any other item
        // type would throw ClassCastException.
        Response<Card> phoneResponse = (Response<Card>) object;
        Log.e("Card", "in OnNext");

        // hide the loading view
        fragment.loadingView.setVisibility(View.GONE);

        // Only 200 counts as success; any other code just hides the loader and leaves the form
        // open with no message.
        if (phoneResponse.code() == 200) {
            AnalyticsSDKHelper.getInstance(fragment.getActivity()).logCreditCardAdded(fragment.getActivity());
            // Appended at the end of the list, so the new card takes the last index.
            fragment.userSession.currentUser.getCards().add(phoneResponse.body());
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onCompleted() {
        Log.e("Card", "on Complete");
    }

    @Override
    public void onError(Throwable e) {
        fragment.loadingView.setVisibility(View.GONE);
        // When the fragment is detached nothing else is touched; the loading view was already
        // hidden above.
        if (fragment.isAdded()) {
            // Order matters: a message naming both fields must be tested before the single-field
            // branches, which would also match it. Matching is case-insensitive through
            // toLowerCase.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("cvv") && e.getMessage().toLowerCase().contains("zip")) {
                fragment.cvvUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                fragment.zipcodeUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
    
                // Splits on a period followed by a space, e.g. "CVV is invalid. Zip code is
                // invalid" gives "CVV is invalid" and "Zip code is invalid"; the split drops the
                // first period, so it is added back below.
                String[] messages = e.getMessage().split("\\. ");
    
                fragment.cvvIncorrectTextView.setText(messages[0] + ".");
                // With no second sentence the zip message is set to empty while still made
                // visible.
                fragment.zipcodeIncorrectTextView.setText(messages.length > 1 ? messages[1] : "");
                fragment.cvvIncorrectTextView.setVisibility(View.VISIBLE);
                fragment.zipcodeIncorrectTextView.setVisibility(View.VISIBLE);
            
            } else if (e.getMessage() != null && e.getMessage().toLowerCase().contains("cvv")) {
                fragment.cvvUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                // The other field's underline goes back to gray, which clears a red mark left by
                // an earlier failed attempt.
                fragment.zipcodeUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_separator_inset_gray));
                fragment.cvvIncorrectTextView.setText(e.getMessage());
                fragment.cvvIncorrectTextView.setVisibility(View.VISIBLE);
                fragment.zipcodeIncorrectTextView.setVisibility(View.GONE);
            } else if (e.getMessage() != null && e.getMessage().toLowerCase().contains("zip")) {
                fragment.zipcodeUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.red));
                fragment.cvvUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_separator_inset_gray));
                fragment.zipcodeIncorrectTextView.setText(e.getMessage());
                fragment.zipcodeIncorrectTextView.setVisibility(View.VISIBLE);
                fragment.cvvIncorrectTextView.setVisibility(View.GONE);
            } else {
                // Neither field is named, so both marks from earlier attempts are cleared before
                // the generic error is shown.
                fragment.zipcodeUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_separator_inset_gray));
                fragment.cvvUnderline.setBackgroundColor(ContextCompat.getColor(fragment.getActivity(), R.color.waitr_separator_inset_gray));
                fragment.zipcodeIncorrectTextView.setVisibility(View.GONE);
                fragment.cvvIncorrectTextView.setVisibility(View.GONE);
                ErrorToaster.getInstance().showError(fragment.getActivity(), e);
            }
        }
    }
}
