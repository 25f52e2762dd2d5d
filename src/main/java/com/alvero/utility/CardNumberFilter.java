package com.alvero.utility;

/**
 * Phone number field: up to ten digits, shown as "555-010-0199" while typed.
 */
public class CardNumberFilter extends DigitGroupFilter {

    public CardNumberFilter() {
        super('-');
    }

    @Override
    int[] groups(String digits) {
        return new int[]{3, 3, 4};
    }

    @Override
    int maxDigits(String digits) {
        return 10;
    }

    /** True once all ten digits are there. */
    public boolean isComplete() {
        return digits.length() == 10;
    }
}
