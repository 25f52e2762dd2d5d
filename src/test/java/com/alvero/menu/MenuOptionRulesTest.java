package com.alvero.menu;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.utility.NtpClock;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alvero.menu.MenuOrderingTest.*;
import static org.junit.Assert.*;

/**
 * The option and hour rules of the item screen, on the replacement server's Corner Pizza
 * (10:30-23:00; Lunch Specials Monday-Friday 11:00-14:00; Cheese Pizza: Size 1 of Small/Medium
 * +3.00/Large +5.00, Toppings up to 5 of Pepperoni +1.50 (Amount 1 of Regular/Extra +0.75),
 * Mushrooms +1.00, Olives +1.00).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuOptionRulesTest {

    @After
    public void realTime() throws Exception {
        offsets().put("0.pool.ntp.org", Long.MAX_VALUE);
    }

    @Test
    public void optionsKeepTheirMinimumAndMaximumAndSuboptionsAddToThePrice() throws Exception {
        load(101);
        Activity pizza = openItem(itemIntent(101, 201, 301, 401));
        assertFalse(valid(pizza));

        tap(row(pizza, "Small"));
        assertTrue(valid(pizza));
        // One size at most: Large replaces Small; the only size can't be taken away.
        tap(row(pizza, "Large"));
        tap(row(pizza, "Large"));
        assertFalse(checked(pizza, "Small"));
        assertTrue(checked(pizza, "Large"));
        assertEquals("$15.99", text(pizza, R.id.item_cost_total));

        // Pepperoni asks for its amount before the pizza is complete.
        tap(row(pizza, "Pepperoni"));
        assertEquals(View.VISIBLE, row(pizza, "Extra").getVisibility());
        assertFalse(valid(pizza));
        tap(row(pizza, "Extra"));
        tap(row(pizza, "Olives"));
        assertTrue(valid(pizza));
        assertEquals("$19.24", text(pizza, R.id.item_cost_total));
        tap(pizza.findViewById(R.id.item_quantity_up));
        assertEquals("$38.48", text(pizza, R.id.item_cost_total));

        // Taking the pepperoni off takes its amount with it.
        tap(row(pizza, "Pepperoni"));
        assertFalse(checked(pizza, "Pepperoni"));
        assertEquals("$33.98", text(pizza, R.id.item_cost_total));
    }

    @Test
    public void anItemOutsideItsMenusHoursIsAddedOnlyWhenConfirmed() throws Exception {
        WTROrderedItemsStore store = load(101);
        // Monday 16:00 at the restaurant: it is open, its lunch menu is not.
        Calendar monday = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
        monday.set(2025, Calendar.JUNE, 2, 16, 0, 0);
        offsets().put("0.pool.ntp.org", monday.getTimeInMillis() - System.currentTimeMillis());

        Activity slice = openItem(itemIntent(101, 202, 304, 406));
        tap(slice.findViewById(R.id.item_add_cart));
        Dialog dialog = ShadowDialog.getLatestDialog();
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yy");
        monday.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals("This item is not available right now. It is available next at 11:00 AM on " + day.format(monday.getTime())
                + ". Add it to your order anyway?", ((TextView) dialog.findViewById(R.id.item_unavailable_message)).getText().toString());
        assertEquals(0, store.getUnsubmittedItemsCount());

        tap(dialog.findViewById(R.id.item_unavailable_yes));
        assertEquals(1, store.getUnsubmittedItemsCount());
        assertTrue(slice.isFinishing());
    }

    private static boolean valid(Activity item) {
        return ((TextView) item.findViewById(R.id.item_add_cart)).getCurrentTextColor() == ContextCompat.getColor(item, R.color.white);
    }

    private static boolean checked(Activity item, String option) {
        return ((CheckBox) row(item, option).findViewById(R.id.checkbox)).isChecked();
    }

    /** The clock offsets NtpClock adds to the device time, by time server. */
    @SuppressWarnings("unchecked")
    private static Map<String, Long> offsets() throws Exception {
        Field field = NtpClock.class.getDeclaredField("serverOffsets");
        field.setAccessible(true);
        Map<String, Long> offsets = (Map<String, Long>) field.get(NtpClock.getInstance());
        return offsets;
    }
}
