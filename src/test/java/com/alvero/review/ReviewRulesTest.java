/*
 * Checks the one-tap sheet's total and message for delivery versus carryout, and its state outside
 * the delivery area. Each case is built by oneTapDeliveryFrom, where only the default address
 * passed in differs. The tests read the fragment's private total directly through total().
 */
package com.alvero.review;

import android.view.View;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.fragment.OrderReviewFragment;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;

import static com.alvero.Screens.*;
import static com.alvero.review.ReviewScreens.*;
import static org.junit.Assert.*;

/** The one-tap (Swipe N' Buy) sheet of the review: its totals and the delivery check behind them. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRulesTest {

    @Test
    public void theOneTapTotalAddsTaxTipAndTheServersDeliveryFeeOnlyForDelivery() throws Exception {
        // The near address is accepted, so the swipe button appears once the delivery check
        // returns.
        OrderReviewActivity review = oneTapDeliveryFrom(CarryoutTest.address("9 Near St", 30.48f, -91.12f));
        await(() -> review.findViewById(R.id.order_review_swipe_button).isShown());

        // Coffee 2.25, tax 9.45 % (0.21), fee 4.99; the 15 % tip is on all of that: 1.12.
        assertEquals(new BigDecimal("4.99"), WTROrderedItemsStore.getInstance(review).getDeliveryFee());
        // 2.25 + 0.21 + 4.99 = 7.45, and 0.15 × 7.45 = 1.1175, shown as 1.12, so the total is 7.45
        // + 1.12 = 8.57.
        assertEquals(new BigDecimal("8.57"), total(review));
        assertEquals("Includes tax, your default tip and the delivery fee.", text(review, R.id.gratuity_message));

        // Switching to carryout drops the fee from both the total and the message.
        tap(review.findViewById(R.id.order_review_carryout_button));
        // No fee: the tip is on 2.46, 0.37.
        assertEquals(new BigDecimal("2.83"), total(review));
        assertEquals("Includes tax and your default tip.", text(review, R.id.gratuity_message));
    }

    @Test
    public void outsideTheDeliveryAreaTheSheetSaysSoAndOffersNoSwipe() throws Exception {
        // The far address is refused. The empty state shows, the swipe button is gone, and the
        // total falls back to the bare 2.25 subtotal with no tax or tip.
        OrderReviewActivity review = oneTapDeliveryFrom(CarryoutTest.address("1 Far Rd", 29.95f, -90.07f));
        await(() -> review.findViewById(R.id.fragment_order_review_bottom_sheet_empty_state).isShown());

        assertEquals("OUT OF THE DELIVERY AREA", text(review, R.id.fragment_order_review_bottom_sheet_empty_title));
        assertEquals(View.GONE, review.findViewById(R.id.order_review_swipe_button).getVisibility());
        assertEquals("Subtotal", text(review, R.id.fragment_order_review_bottom_sheet_total_label));
        assertEquals(new BigDecimal("2.25"), total(review));
    }

    /** A coffee for delivery by a user with one-tap ordering on, a 15 % tip and defaults for it. */
    private static OrderReviewActivity oneTapDeliveryFrom(Address address) throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        store.setOrderMethod(WtrOrderMethod.ORDER_METHOD_DELIVERY);
        User user = SessionManager.getInstance().currentUser;
        user.setIsOneTapEnabled(true);
        user.setDefaultGratuity(0.15);
        Phone phone = CarryoutTest.phone("2255550100");
        phone.setIsDefault(true);
        user.getPhones().add(phone);
        address.setIsDefault(true);
        user.getAddresses().add(address);
        // Unlike the swipe test in OrderReviewTest, this card is only built locally and marked
        // default; it is never created on the server.
        Card card = new Card();
        card.setId("c1");
        card.setLast4("1111");
        card.setExpirationDate("12/40");
        card.setIsDefault(true);
        user.getCards().add(card);
        return show(OrderReviewActivity.class);
    }

    private static BigDecimal total(OrderReviewActivity review) throws Exception {
        // Reads the fragment's private total field by reflection, finding the fragment by the tag
        // OrderReviewFragment. Renaming either the field or the tag breaks this helper.
        Field total = OrderReviewFragment.class.getDeclaredField("total");
        total.setAccessible(true);
        // Shown to the cent.
        return ((BigDecimal) total.get(review.getSupportFragmentManager().findFragmentByTag("OrderReviewFragment"))).setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(OrderReviewActivity review, int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }
}
