/*
 * Turns whatever is typed into an EditText into an amount with two decimals, reading the digits as
 * cents, and tells an optional callback when the shown amount changes. The constructors switch the
 * field to a numeric keyboard with unmasked display. afterTextChanged then strips non-digits,
 * rebuilds the text and writes it back while the watcher is briefly detached. setActive(false)
 * suspends formatting and only records the raw text, which the next active pass compares against.
 * The EditText and the callback are both held weakly.
 */
package com.alvero.model;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CurrencyTextWatcher implements TextWatcher {
    public static final String TAG = CurrencyTextWatcher.class.getSimpleName();
    /**
     * Stays null when the one-argument constructor is used and setCallback is never called;
     * afterTextChanged checks for that before notifying.
     */
    private WeakReference<Callback> mCallbackWeakReference;
    private boolean mActive = true;
    /**
     * This text can never equal a formatted amount, so the first active pass always notifies the
     * callback.
     */
    private String mLastValue = "VALUE NOT SET";
    private final WeakReference<EditText> mEditTextWeakReference;

    /**
     * The constructor does not register the watcher; the caller must add it to the same EditText
     * with addTextChangedListener, which afterTextChanged relies on when it removes and re-adds
     * itself.
     */
    public CurrencyTextWatcher(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        mEditTextWeakReference = new WeakReference<>(editText);
    }

    public CurrencyTextWatcher(EditText editText, Callback callback) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        mEditTextWeakReference = new WeakReference<>(editText);
        mCallbackWeakReference = new WeakReference<>(callback);
    }

    public void setCallback(Callback callback)
    {
        mCallbackWeakReference = new WeakReference<>(callback);
    }

    public CurrencyTextWatcher.Callback getCallback()
    {
        return mCallbackWeakReference.get();
    }

    /**
     * While inactive, text passes through unformatted and no callback fires.
     */
    public void setActive(boolean isActive) {
        mActive = isActive;
    }

    public boolean isActive() {
        return mActive;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // If the EditText has been garbage collected, the edit is ignored entirely.
        EditText editText = mEditTextWeakReference.get();
        if (editText == null) return;

        if (isActive()) {
            String digitsOnly = editable.toString().replaceAll("[^0-9]", "");

            // An empty field, or one holding no digits, becomes "0" and is shown as "0.00".
            if (digitsOnly.isEmpty()) digitsOnly = "0";

            // Keep only the last 6 digits
            if (digitsOnly.length() > 6) {
                // For example "1234567" becomes "234567", so a seventh digit pushes the oldest one
                // out and the value never exceeds 9999.99.
                digitsOnly = digitsOnly.substring(digitsOnly.length() - 6);
            }

            // With a scale of 2 before the division, dividing by 100 keeps two decimals: "12345"
            // gives 12345.00, then 123.45; "12" (after a backspace from "1.2") gives 0.12.
            BigDecimal parsed = new BigDecimal(digitsOnly).setScale(2, BigDecimal.ROUND_FLOOR);
            parsed = parsed.divide(new BigDecimal(100), BigDecimal.ROUND_FLOOR);

            String formatted = NumberFormat.getCurrencyInstance(Locale.US).format(parsed);
            // Stripping the dollar sign and grouping commas leaves a plain number, for example
            // "$9,999.99" becomes "9999.99".
            formatted = formatted.replaceAll("[$,]", "");

            // Detaching first stops setText from re-entering afterTextChanged in a loop; moving
            // the selection to the end keeps the cursor after the last digit.
            editText.removeTextChangedListener(this);
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            editText.addTextChangedListener(this);

            Log.v(TAG, "Last Value: " + mLastValue + "    This Value: " + formatted);

            // Reformatting the same value, such as typing a non-digit, leaves the text unchanged
            // and sends no callback.
            if (!mLastValue.equals(formatted))
            {
                mLastValue = formatted;
                CurrencyTextWatcher.Callback callback = mCallbackWeakReference != null ? mCallbackWeakReference.get() : null;
                if (callback != null)
                {
                    callback.currencyEditTextChanged(editText);
                }
            }
        } else {
            // Stores the unformatted text, so the first formatted value after reactivation differs
            // from it and notifies.
            mLastValue = editable.toString();
        }
    }

    // Always reveal the value; the numeric password input type is only used to get a numeric keyboard, not an alphanumeric keyboard
    class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        private NumericKeyBoardTransformationMethod() {
        }

        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Receives the EditText whose formatted amount just changed.
     */
    public interface Callback
    {
        void currencyEditTextChanged(EditText sender);
    }
}
