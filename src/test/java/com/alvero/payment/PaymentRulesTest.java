/*
 * Tests the rules behind checkout and order status. These are the totals and the tip fields of
 * PaymentActivity, and the stage labels that OrderStatusActivity shows as the server's status
 * record changes. Each test first calls PaymentScreens.signIn and coffeeOrder, which give a
 * signed-in user with a saved card and a one-coffee carryout order on the stub server. The status
 * test then writes status records the way the backend would, and it waits on the screen after each
 * write.
 */
package com.alvero.payment;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.OrderStatusActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.model.PromoCodeResult;
import com.alvero.model.RecentOrder;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTRPromoCode;
import com.alvero.model.orderfirebasemodels.FirebaseCarryout;
import com.alvero.model.orderfirebasemodels.FirebaseOrderStatus;
import com.alvero.model.ordermodels.Order;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static com.alvero.payment.PaymentScreens.*;
import static org.junit.Assert.*;

/** The rules checkout and order status rest on: totals, tip limits, status stages. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTypedTipIsKeptAndAPromoCodeThatNoLongerAppliesIsDropped() throws Exception {
        signIn("rules1@example.com");
        coffeeOrder();
        // Accepted earlier for a bigger order; WELCOME5 needs a subtotal of 15.00.
        PromoCodeResult earlier = new PromoCodeResult();
        earlier.setSuccess(true);
        earlier.setDiscount(new BigDecimal("5.00"));
        WTRPromoCode.getInstance().setPromoCodeResult(earlier);
        WTRPromoCode.getInstance().setPromoCode("WELCOME5");
        PaymentActivity pay = show(PaymentActivity.class);
        // The payment screen checks the stored promo code on opening, and a dialog appears once
        // the code is turned down.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(WTRPromoCode.getInstance().getPromoCodeResult().getSuccess());
        // With the discount gone: 2.25 + 0.21 tax + 0.49 default tip = 2.95.
        assertEquals("$2.95", text(pay, R.id.fragment_payment_totalTextView));

        // Typed digits are cents: 1.00 exactly, which is 40% of 2.46 once truncated.
        ((EditText) pay.findViewById(R.id.fragment_payment_gratuityAmountEditText)).setText("100");
        // 1.00 / 2.46 = 40.65%, shown as 40; the percent truncates, while a tip amount rounds.
        assertEquals("40", text(pay, R.id.fragment_payment_gratuityPercentEditText));
        // 2.46 + the typed 1.00 tip.
        assertEquals("$3.46", text(pay, R.id.fragment_payment_totalTextView));
    }

    @Test
    public void theTipSliderFollowsLargeTipsAndFiftyDollarsAsksFirst() throws Exception {
        signIn("rules2@example.com");
        coffeeOrder();
        PaymentActivity pay = show(PaymentActivity.class);
        EditText percent = (EditText) pay.findViewById(R.id.fragment_payment_gratuityPercentEditText);
        SeekBar slider = (SeekBar) pay.findViewById(R.id.fragment_payment_gratuitySeekBar);
        percent.setText("55");
        // A percent above the slider's range raises its maximum to match.
        assertEquals(55, slider.getMax());
        // 55% of 2.46 = 1.353, shown as $1.35.
        assertEquals("$1.35", text(pay, R.id.fragment_payment_gratuityAmountEditText));
        // At most three digits: the last three are kept.
        percent.setText("1025");
        assertEquals("25", percent.getText().toString());
        // At 25 the maximum is back at 40, so the raised maximum lasts only while the percent is
        // above it.
        assertEquals(40, slider.getMax());

        ((EditText) pay.findViewById(R.id.fragment_payment_gratuityAmountEditText)).setText("5000");
        pay.findViewById(R.id.fragment_payment_submitButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Just checking! You are tipping $50.00 on this order. Is that right?",
                ((TextView) ask.findViewById(R.id.large_tip_message)).getText().toString());
        ask.findViewById(R.id.large_tip_adjust).performClick();
        idle();
        // Choosing to adjust sends nothing: no loading view, and no order is selected.
        assertEquals(android.view.View.GONE, pay.findViewById(R.id.fragment_payment_loadingView).getVisibility());
        assertNull(SelectedRecentOrder.getInstance().getSelectedRecentOrder());
    }

    @Test
    public void theStatusStagesFollowWhatTheServerWrites() throws Exception {
        signIn("rules3@example.com");
        // Holds the stub server's own acceptance back 3600 seconds, so only this test's writes
        // move the stages; it is cleared right after submitting so it affects no other order.
        System.setProperty("alvero.stub.accept.seconds", "3600");
        Order order = submit(coffeeOrder());
        System.clearProperty("alvero.stub.accept.seconds");
        SelectedRecentOrder.getInstance().setSelectedRecentOrder(new RecentOrder(order));
        OrderStatusActivity status = show(OrderStatusActivity.class);
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_sending)));

        long now = System.currentTimeMillis() / 1000;
        FirebaseOrderStatus written = new FirebaseOrderStatus();
        written.setOrder_id(order.getId());
        written.setOrder_type("carryout");
        written.setSubmitted_timestamp(order.getSubmission().getSubmittedTimestamp());
        // Accepted now, with pickup due in 1200 seconds (20 minutes), gives the prepared stage.
        written.setAccepted_timestamp(now);
        written.setCarryout(new FirebaseCarryout());
        written.getCarryout().setReady_for_pickup_timestamp(now + 1200);
        write(written);
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_prepared)));

        // The ready flag moves the label from prepared to pick up.
        written.setIs_ready_for_pickup(true);
        write(written);
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_pick_up)));

        // A rejection timestamp wins over acceptance and readiness alike, and the screen also
        // hides its active-order layout.
        written.setRejected_timestamp(now + 60);
        write(written);
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_canceled)));
        assertEquals(android.view.View.GONE, status.findViewById(R.id.fragment_is_active_layout).getVisibility());
    }

    /**
     * Writes under order_statuses/ plus the order id at the configured Firebase URL, the path the
     * status screen listens to.
     */
    private static void write(FirebaseOrderStatus status) {
        FirebaseDatabase.writeAsBackend(System.getProperty("alvero.firebase.url") + "order_statuses/" + status.getOrder_id(), status);
    }
}
