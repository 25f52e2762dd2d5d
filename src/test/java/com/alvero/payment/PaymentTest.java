/*
 * Runs checkout and the screens after it against the stub server: paying with the saved card,
 * applying a promo code, the order-sent and status screens, recent orders, and ordering again.
 * Each test starts from PaymentScreens.signIn and mostly from coffeeOrder, a one-coffee carryout
 * order at 2.25 with 0.21 tax. Tests drive the real activities and then wait on their views or
 * singletons with waitFor, because server replies arrive on other threads. started() reports which
 * screens were launched since it was last called.
 */
package com.alvero.payment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.Screens;
import com.alvero.activity.EnterPromoCodeActivity;
import com.alvero.activity.OrderSentActivity;
import com.alvero.activity.OrderStatusActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.activity.ProfileActivity;
import com.alvero.model.RecentOrder;
import com.alvero.model.SelectedRecentOrder;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import static com.alvero.payment.PaymentScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Checkout, order sent, live status and recent orders, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void payingWithTheSavedCardAndATipSendsTheOrder() throws Exception {
        signIn("pay@example.com");
        coffeeOrder();
        PaymentActivity pay = show(PaymentActivity.class);
        // The only card is chosen; the default tip is 20% of 2.25 + 0.21 tax.
        assertEquals("PLACE MY ORDER", text(pay, R.id.fragment_payment_submitButton));
        // 20% of 2.46 = 0.492, shown as $0.49.
        assertEquals("$0.49", text(pay, R.id.fragment_payment_gratuityAmountEditText));

        ((EditText) pay.findViewById(R.id.fragment_payment_gratuityPercentEditText)).setText("15");
        // 15% of 2.46 = 0.369, rounded to $0.37.
        assertEquals("$0.37", text(pay, R.id.fragment_payment_gratuityAmountEditText));
        // 2.25 + 0.21 tax + 0.37 tip = 2.83.
        assertEquals("$2.83", text(pay, R.id.fragment_payment_totalTextView));
        pay.findViewById(R.id.fragment_payment_submitButton).performClick();

        // Submission completes asynchronously; the selected recent order is set once the server
        // answers.
        waitFor(() -> SelectedRecentOrder.getInstance().getSelectedRecentOrder() != null);
        RecentOrder sent = SelectedRecentOrder.getInstance().getSelectedRecentOrder();
        // The recent order keeps the tip and the total as submitted, compared with compareTo so
        // that scale does not matter.
        assertEquals(0, new BigDecimal("0.37").compareTo(sent.getGratuity()));
        assertEquals(0, new BigDecimal("2.83").compareTo(sent.getTotal()));
        assertEquals("****1111", "****" + sent.getCreditCard().getLastFour());
        assertTrue(started().contains("OrderSentActivity"));
        // The cart is emptied once the order is out.
        assertNull(WTROrderedItemsStore.getInstance(pay).getOrderId());

        OrderSentActivity orderSent = show(OrderSentActivity.class);
        orderSent.findViewById(R.id.see_order_status_button).performClick();
        assertEquals("OrderStatusActivity", started().get(2));
    }

    @Test
    public void aPromoCodeLowersTheTotal() throws Exception {
        signIn("promo@example.com");
        coffeeOrder();
        PaymentActivity pay = show(PaymentActivity.class);
        pay.findViewById(R.id.fragment_payment_add_promo_code).performClick();
        // The same intent both builds the promo screen and hands its result back to the payment
        // screen.
        Intent request = shadowOf(pay).getNextStartedActivityForResult().intent;

        EnterPromoCodeActivity enter = show(EnterPromoCodeActivity.class, request);
        ((EditText) enter.findViewById(R.id.promo_code_edit)).setText("tenoff");
        enter.findViewById(R.id.promo_code_submit_button).performClick();
        // The promo screen finishes only after the server accepts the code.
        waitFor(enter::isFinishing);
        shadowOf(pay).receiveResult(request, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
        idle();

        // 10% of 2.25 comes off: 2.25 + 0.21 tax + 0.49 tip - 0.23.
        assertEquals("Promo Code: TENOFF", text(pay, R.id.fragment_payment_add_promo_code));
        // 10% of 2.25 = 0.225, rounded up to 0.23.
        assertEquals("- $0.23", text(pay, R.id.fragment_payment_discountTextView));
        assertEquals("$2.72", text(pay, R.id.fragment_payment_totalTextView));
    }

    @Test
    public void theStatusMovesWhenTheRestaurantAcceptsTheOrder() throws Exception {
        signIn("status@example.com");
        // A three-second acceptance falls well inside the time waitFor allows, so the stage moves
        // from sending to prepared during the test.
        System.setProperty("alvero.stub.accept.seconds", "3");
        Order order = submit(coffeeOrder());
        System.clearProperty("alvero.stub.accept.seconds");
        SelectedRecentOrder.getInstance().setSelectedRecentOrder(new RecentOrder(order));

        OrderStatusActivity status = show(OrderStatusActivity.class);
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_sending)));
        waitFor(() -> text(status, R.id.fragment_order_status_label).equals(status.getString(R.string.order_status_prepared)));

        status.findViewById(R.id.order_status_send_receipt_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The receipt goes to the signed-in user's email.
        assertEquals("Receipt was sent to status@example.com.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.receipt_message)).getText().toString());
    }

    @Test
    public void aRecentOrderOpensItsStatus() throws Exception {
        signIn("recent@example.com");
        Order order = submit(coffeeOrder());
        ProfileActivity profile = show(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("open_with_recent_orders", true));
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.fragment_recent_orders_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first row selects that order and opens its status.
        assertEquals(order.getId(), SelectedRecentOrder.getInstance().getSelectedRecentOrder().getOrderId());
        assertEquals("OrderStatusActivity", started().get(0));
    }

    @Test
    public void aPickupOrderIsListedOnAFreshInstallWithoutItsRestaurantStored() throws Exception {
        signIn("fresh@example.com");
        submit(coffeeOrder());
        // Emptying the stored restaurants mimics a fresh install; the row must still name the
        // diner.
        Screens.session().getRestaurantDao().deleteAll();
        ProfileActivity profile = show(ProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("open_with_recent_orders", true));
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.fragment_recent_orders_recyclerview);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(Screens.texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Late Night Diner"));
    }

    @Test
    public void aPastOrderIsOrderedAgainFromItsStatus() throws Exception {
        signIn("again@example.com");
        // the status screen fetches the diner's menu anew
        Screens.forgetFetchedMenus();
        Order order = submit(coffeeOrder());
        WTROrderedItemsStore store = WTROrderedItemsStore.getInstance(RuntimeEnvironment.getApplication());
        // An emptied store means the count of 1 below comes from the reorder alone.
        store.hardResetData();
        // as the server lists it once the restaurant has finished it
        order.setIsInProgress(false);
        SelectedRecentOrder.getInstance().setSelectedRecentOrder(new RecentOrder(order));

        OrderStatusActivity status = show(OrderStatusActivity.class);
        TextView again = (TextView) status.findViewById(R.id.need_help_button);
        // For an order that is no longer in progress, the help button offers ordering again.
        assertEquals("Order This Again", again.getText().toString());
        again.performClick();
        waitFor(() -> store.getUnsubmittedItemsCount() == 1);
        // the item as the restaurant's menu names it now
        assertEquals("Drip Coffee", store.getOrderedItems().get(store.getCurrentUserKey()).get(0).getMenuItemName());
        // The reorder also sets the diner as the ordered restaurant and opens its menu.
        assertEquals(105L, store.getOrderedRestaurant().id);
        assertEquals("MenuActivity", started().get(0));
    }
}
