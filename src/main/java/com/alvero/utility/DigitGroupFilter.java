package com.alvero.utility;

import android.text.Editable;
import android.text.Spanned;

/**
 * Keeps the digits typed into a field in groups joined by a separator, e.g. "555-010-0199": the
 * filter refuses a change that would hold more digits than the value can have, and after each
 * change the text is rewritten from its digits. Deleting a separator deletes the digit before it.
 */
abstract class DigitGroupFilter implements InputFilterWatcher {
    private final char separator;
    String digits = "";
    private int deletedSeparator = -1;
    private boolean formatting = false;

    DigitGroupFilter(char separator) {
        this.separator = separator;
    }

    /** Lengths of the groups the digits are shown in. */
    abstract int[] groups(String digits);

    /** Most digits a value starting with these digits can have. */
    abstract int maxDigits(String digits);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (formatting) {
            return null;
        }
        String updated = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString();
        String updatedDigits = updated.replaceAll("\\D", "");
        return updatedDigits.length() > maxDigits(updatedDigits) ? "" : null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        deletedSeparator = !formatting && count == 1 && after == 0 && s.charAt(start) == separator ? start : -1;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        if (deletedSeparator > 0 && deletedSeparator <= text.length()) {
            text = text.substring(0, deletedSeparator - 1) + text.substring(deletedSeparator);
        }
        digits = text.replaceAll("\\D", "");
        String formatted = format(digits);
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }

    final String format(String digits) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int length : groups(digits)) {
            if (from >= digits.length()) {
                break;
            }
            int to = Math.min(digits.length(), from + length);
            if (from > 0) {
                out.append(separator);
            }
            out.append(digits, from, to);
            from = to;
        }
        return out.toString();
    }
}
