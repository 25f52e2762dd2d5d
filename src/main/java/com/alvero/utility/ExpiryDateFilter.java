package com.alvero.utility;

/**
 * Date field typed as digits and shown as MM/dd/yyyy, e.g. "03/07/1990".
 */
public class ExpiryDateFilter extends DigitGroupFilter {

    public ExpiryDateFilter() {
        super('/');
    }

    @Override
    int[] groups(String digits) {
        return new int[]{2, 2, 4};
    }

    @Override
    int maxDigits(String digits) {
        return 8;
    }
}
