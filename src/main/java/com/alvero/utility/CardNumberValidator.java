package com.alvero.utility;

import io.card.payment.CardType;

/**
 * Card number field: only numbers that can start a known card type (card.io's CardType) are taken,
 * up to that type's length, as plain digits. Valid when the number has its type's full length and
 * passes the Luhn check.
 */
public class CardNumberValidator extends DigitGroupFilter {

    public CardNumberValidator() {
        super(' ');
    }

    @Override
    int[] groups(String digits) {
        return new int[]{digits.length()};
    }

    @Override
    int maxDigits(String digits) {
        return CardType.fromCardNumber(digits).numberLength();
    }

    public String getValue() {
        return digits;
    }

    public boolean hasFullLength() {
        return digits.length() > 0 && digits.length() == CardType.fromCardNumber(digits).numberLength();
    }

    public boolean isValid() {
        if (!hasFullLength()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
