package com.alvero.utility;

import android.text.Editable;

import io.card.payment.CreditCard;

/**
 * Card expiry field typed as MM/yy. Once four digits are there, month and year (four digits) hold
 * the date; it is valid when card.io's CreditCard takes it as a current expiry date.
 */
public class ExpiryValidator extends DigitGroupFilter {
    public int month;
    public int year;

    public ExpiryValidator() {
        super('/');
    }

    @Override
    int[] groups(String digits) {
        return new int[]{2, 2};
    }

    @Override
    int maxDigits(String digits) {
        return 4;
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (hasFullLength()) {
            month = Integer.parseInt(digits.substring(0, 2));
            year = 2000 + Integer.parseInt(digits.substring(2));
        }
    }

    public boolean hasFullLength() {
        return digits.length() == 4;
    }

    public boolean isValid() {
        return hasFullLength() && new CreditCard(null, month, year, null, null, null).isExpiryValid();
    }
}
