package com.alvero.profile;

import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Patterns;
import android.widget.EditText;

import com.alvero.utility.CardNumberFilter;
import com.alvero.utility.ExpiryDateFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** The phone and birthday field rules of the profile forms, with the key filters the forms put in front of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileRulesTest {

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

    @Test public void phoneNumbersAreShownInGroupsAndCompleteAtTenDigits() {
        CardNumberFilter phone = new CardNumberFilter();
        EditText number = field(new DialerKeyListener(), phone);
        type(number, "555010019");
        assertEquals("555-010-019", number.getText().toString());
        assertFalse(phone.isComplete());
        type(number, "99");
        assertEquals("555-010-0199", number.getText().toString());
        assertTrue(phone.isComplete());
        // what the save button sends
        assertTrue(Patterns.PHONE.matcher(number.getText()).matches());
        assertEquals("5550100199", number.getText().toString().replaceAll("[^\\d]", ""));
        // deleting a separator takes the digit before it along
        number.getText().delete(7, 8);
        assertEquals("555-010-199", number.getText().toString());
        // a stored number (digits only) is shown the same way
        number.setText("2255550123");
        assertEquals("225-555-0123", number.getText().toString());
    }

    @Test public void birthdaysAreTypedAsMonthDayYear() {
        EditText birthday = field(new DialerKeyListener(), new ExpiryDateFilter());
        type(birthday, "030719901");
        assertEquals("03/07/1990", birthday.getText().toString());
        assertEquals(3, birthday.getText().toString().split("/").length);
    }
}
