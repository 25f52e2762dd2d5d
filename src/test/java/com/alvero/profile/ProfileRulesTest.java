/*
 * Checks how the profile forms' input rules shape typed text and judge it, using Robolectric
 * EditTexts. Each field gets a platform key listener followed by a rule object that must be both
 * an InputFilter and a TextWatcher. The tests feed keys one at a time, so both run on every
 * character. The assertions then read the resulting text together with the rule's own
 * completeness, length and validity flags.
 */
package com.alvero.profile;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DateKeyListener;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.util.Patterns;
import android.widget.EditText;

import com.alvero.utility.CardNumberFilter;
import com.alvero.utility.CardNumberValidator;
import com.alvero.utility.ExpiryDateFilter;
import com.alvero.utility.ExpiryValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.*;

/**
 * The phone, birthday, card number and expiry field rules of the profile forms, with the key filters the forms put
 * in front of them. card.io's classes carry no stack map frames: this runs with -XX:+UnlockDiagnosticVMOptions
 * -XX:-BytecodeVerificationRemote in the surefire argLine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileRulesTest {

    /**
     * The filter chain runs the key listener first and the rule second, so the rule only sees
     * characters the listener let through. The same rule is also registered as a text watcher,
     * which is how it learns of edits such as setText, delete and replace. The rule comes in as
     * Object and is cast twice, so anything not implementing both interfaces throws
     * ClassCastException here.
     */
    private static EditText field(InputFilter keys, Object rule) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setFilters(new InputFilter[]{keys, (InputFilter) rule});
        field.addTextChangedListener((TextWatcher) rule);
        return field;
    }

    /**
     * Appends one character per edit rather than the whole string, so the filters and watcher run
     * after every keystroke; an empty string leaves the field untouched.
     */
    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    @Test public void phoneNumbersAreShownInGroupsAndCompleteAtTenDigits() {
        CardNumberFilter phone = new CardNumberFilter();
        EditText number = field(new DialerKeyListener(), phone);
        // Nine digits come out in three groups of three, with a dash after the third and sixth
        // digit, and the number is not yet complete.
        type(number, "555010019");
        assertEquals("555-010-019", number.getText().toString());
        assertFalse(phone.isComplete());
        // The tenth digit joins the last group, which grows to four (555-010-0199), and only then
        // does isComplete report true.
        type(number, "99");
        assertEquals("555-010-0199", number.getText().toString());
        assertTrue(phone.isComplete());
        // what the save button sends
        assertTrue(Patterns.PHONE.matcher(number.getText()).matches());
        assertEquals("5550100199", number.getText().toString().replaceAll("[^\\d]", ""));
        // deleting a separator takes the digit before it along
        number.getText().delete(7, 8);
        // Worked through: in 555-010-0199 index 7 is the second dash and index 6 the 0 before it,
        // so both go, leaving the nine digits 555010199, regrouped as 555-010-199.
        assertEquals("555-010-199", number.getText().toString());
        // a stored number (digits only) is shown the same way
        number.setText("2255550123");
        // setText goes through the same filters and watcher, so ten bare digits come back in 3-3-4
        // groups.
        assertEquals("225-555-0123", number.getText().toString());
    }

    @Test public void birthdaysAreTypedAsMonthDayYear() {
        EditText birthday = field(new DialerKeyListener(), new ExpiryDateFilter());
        // Nine keys for a field that holds eight digits: slashes appear after the month and the
        // day, and the trailing 1 is refused once the year has four digits.
        type(birthday, "030719901");
        assertEquals("03/07/1990", birthday.getText().toString());
        // Exactly two slashes, so the text splits into month, day and year.
        assertEquals(3, birthday.getText().toString().split("/").length);
    }

    @Test public void cardNumbersNeedTheirTypesLengthAndTheLuhnCheck() {
        CardNumberValidator visa = new CardNumberValidator();
        EditText number = field(new DigitsKeyListener(), visa);
        // Seventeen digits beginning with 4: the first sixteen are kept and the seventeenth is
        // refused once the number has its full length.
        type(number, "41111111111111119");
        assertEquals("4111111111111111", number.getText().toString());
        assertTrue(visa.hasFullLength() && visa.isValid());
        // Replacing the last 1 with 2 keeps sixteen digits but changes the Luhn sum by one, so the
        // length check still passes while isValid turns false.
        number.getText().replace(15, 16, "2");
        assertTrue(visa.hasFullLength());
        assertFalse(visa.isValid());

        CardNumberValidator amex = new CardNumberValidator();
        // A number beginning with 37 is valid at fifteen digits, where the one beginning with 4
        // needed sixteen, so the full length follows the leading digits.
        type(field(new DigitsKeyListener(), amex), "378282246310005");
        assertTrue(amex.isValid());

        EditText unknown = field(new DigitsKeyListener(), new CardNumberValidator());
        // A leading 1 fits no card type the rule knows, so even the first key is refused and the
        // field stays empty.
        type(unknown, "1");
        assertEquals("", unknown.getText().toString());
    }

    @Test public void expiryDatesMustBeARealMonthNotInThePast() {
        // The expiry cases are built from the current year, so they stay in the future or the past
        // whenever the test runs; % 100 gives the two-digit year the field holds.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ExpiryValidator expiry = new ExpiryValidator();
        EditText date = field(new DateKeyListener(), expiry);
        // Example: if year + 2 ends in 27, the keys are 12275 and the field shows 12/27, the
        // trailing 5 refused once MM/YY is full.
        type(date, String.format("12%02d5", (year + 2) % 100));
        assertEquals(String.format("12/%02d", (year + 2) % 100), date.getText().toString());
        assertTrue(expiry.isValid());
        // The rule exposes the parsed month and a four-digit year, so the two typed year digits
        // are compared against year + 2 in full.
        assertEquals(12, expiry.month);
        assertEquals(year + 2, expiry.year);

        // January of last year: four digits make the length full, yet the date is past, so it is
        // not valid.
        date.setText(String.format("01%02d", (year - 1) % 100));
        assertTrue(expiry.hasFullLength());
        assertFalse(expiry.isValid());
        // Month 13 is rejected even though the year lies ahead.
        date.setText(String.format("13%02d", (year + 1) % 100));
        assertFalse(expiry.isValid());
    }
}
