package com.alvero.profile;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.alvero.utility.CardNumberValidator;
import com.alvero.utility.ExpiryValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.*;

/**
 * The card form's number and expiry rules. card.io's classes carry no stack map frames: this runs with
 * -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote in the surefire argLine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardRulesTest {

    private static EditText field(InputFilter keys, Object rule) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{keys, (InputFilter) rule});
        field.addTextChangedListener((TextWatcher) rule);
        return field;
    }

    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    @Test public void cardNumbersNeedTheirTypesLengthAndTheLuhnCheck() {
        CardNumberValidator visa = new CardNumberValidator();
        EditText number = field(new DigitsKeyListener(), visa);
        type(number, "41111111111111119");
        assertEquals("4111111111111111", number.getText().toString());
        assertTrue(visa.hasFullLength() && visa.isValid());
        number.getText().replace(15, 16, "2");
        assertTrue(visa.hasFullLength());
        assertFalse(visa.isValid());

        CardNumberValidator amex = new CardNumberValidator();
        type(field(new DigitsKeyListener(), amex), "378282246310005");
        assertTrue(amex.isValid());

        EditText unknown = field(new DigitsKeyListener(), new CardNumberValidator());
        type(unknown, "1");
        assertEquals("", unknown.getText().toString());
    }

    @Test public void expiryDatesMustBeARealMonthNotInThePast() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ExpiryValidator expiry = new ExpiryValidator();
        EditText date = field(new DateKeyListener(), expiry);
        type(date, String.format("12%02d5", (year + 2) % 100));
        assertEquals(String.format("12/%02d", (year + 2) % 100), date.getText().toString());
        assertTrue(expiry.isValid());
        assertEquals(12, expiry.month);
        assertEquals(year + 2, expiry.year);

        date.setText(String.format("01%02d", (year - 1) % 100));
        assertTrue(expiry.hasFullLength());
        assertFalse(expiry.isValid());
        date.setText(String.format("13%02d", (year + 1) % 100));
        assertFalse(expiry.isValid());
    }
}
