/*
 * Keeps a numeric EditText holding a whole number of at most three digits and tells an optional
 * callback when that normalized text changes. The constructors switch the field to a numeric
 * password input type to get a number keypad. The inner transformation method returns the text
 * unchanged, so the digits stay visible. The field and the callback are held weakly, and once the
 * field has been collected afterTextChanged does nothing.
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

public class PercentTextWatcher implements TextWatcher {
    public static final String TAG = "PercentTextWatcher";

    private final WeakReference<EditText> mEditTextWeakReference;
    private WeakReference<PercentTextWatcher.Callback> mCallbackWeakReference;
    private boolean mActive = true;
    /**
     * A sentinel that no digit string can equal, so the first active edit always reaches the
     * callback.
     */
    private String mLastValue = "VALUE NOT SET";

    public PercentTextWatcher(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        mEditTextWeakReference = new WeakReference<>(editText);
    }

    public PercentTextWatcher(EditText editText, Callback callback) {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setTransformationMethod(new NumericKeyBoardTransformationMethod());
        mEditTextWeakReference = new WeakReference<>(editText);
        mCallbackWeakReference = new WeakReference<Callback>(callback);
    }

    public void setCallback(Callback callback) {
        mCallbackWeakReference = new WeakReference<>(callback);
    }

    public Callback getCallback() {
        // With the one-argument constructor and no setCallback call, the reference is null and
        // this throws NullPointerException.
        return mCallbackWeakReference.get();
    }

    /**
     * While inactive, edits are left as typed and afterTextChanged only records the raw text as
     * the last value.
     */
    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged (CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged (Editable s) {

        EditText percentEditText = mEditTextWeakReference.get();
        if (percentEditText == null) return;

        if (mActive) {
            String current = s.toString();
            // Strips everything but digits. An empty result becomes 0, and longer strings keep
            // their last three digits; for example, '12345' gives '345'.
            String cleanString = current.replaceAll("[^0-9]", "");
            if (cleanString.isEmpty()) {
                cleanString = "0";
            }
            if (cleanString.length() > 3) {
                cleanString = cleanString.substring(cleanString.length() - 3);
            }
            // Parsing drops leading zeros, so '007' becomes '7' and the field is rewritten to
            // that.
            int output = Integer.parseInt(cleanString);
            current = Integer.toString(output);
            // The listener is removed around setText so the rewrite does not re-enter
            // afterTextChanged, and the cursor is then moved to the end.
            percentEditText.removeTextChangedListener(this);
            percentEditText.setText(current);
            percentEditText.setSelection(current.length());
            percentEditText.addTextChangedListener(this);

            Log.v(TAG, "Last Value: " + mLastValue + "    This Value: " + current);
            // The callback fires only when the normalized text differs from the last seen value,
            // so entering the same number again is silent.
            if (!mLastValue.equals(current)) {
                mLastValue = current;
                PercentTextWatcher.Callback callback =
                        mCallbackWeakReference == null ? null : mCallbackWeakReference.get();
                if (callback != null) {
                    callback.percentEditTextChanged(percentEditText);
                }
            }
        } else {
            // The next active edit compares against this raw text. For example, setting '15' while
            // inactive and then typing back to '15' does not notify.
            mLastValue = s.toString();
        }
    }

    // Shows the numeric password keyboard while keeping the text visible
    class NumericKeyBoardTransformationMethod extends PasswordTransformationMethod {
        private NumericKeyBoardTransformationMethod() {}

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return source;
        }
    }

    /**
     * Receives the field once its text has settled on a new normalized value.
     */
    public interface Callback {
        void percentEditTextChanged (EditText editText);
    }
}
