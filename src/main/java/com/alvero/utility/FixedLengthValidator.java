/*
 * Serves as both input filter and text watcher for one field: filter refuses any edit that would
 * make the text longer than requiredLength, and afterTextChanged keeps a copy for the checks.
 */
package com.alvero.utility;

import android.text.Editable;
import android.text.Spanned;

/**
 * Field that must hold exactly requiredLength characters (card security code, zip code); longer
 * input is refused.
 */
public class FixedLengthValidator implements InputFilterWatcher {
    public int requiredLength;
    private String value = "";

    public FixedLengthValidator(int requiredLength) {
        this.requiredLength = requiredLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The new length is the old length minus the replaced span plus the inserted span; ""
        // drops the edit and null keeps it, so with requiredLength 3, inserting "34" after "12"
        // gives 2 - 0 + 2 = 4 and is refused.
        return dest.length() - (dend - dstart) + (end - start) > requiredLength ? "" : null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        value = s.toString();
    }

    public boolean hasFullLength() {
        return value.length() == requiredLength;
    }

    public boolean isValid() {
        return hasFullLength();
    }
}
