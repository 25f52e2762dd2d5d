/*
 * Exercises the order review screen under Robolectric: its item list and delete dialog, and the
 * delivery path through order creation into the order-type and details screens. It also covers the
 * one-tap sheet's default phone and the swipe that sends the order. Each test begins with
 * signedInAtTheDiner and add, which put a new signed-in user and one or two diner items into the
 * shared WTROrderedItemsStore. Most tests then check both the views and the orders read back from
 * the server. They wait with await or idle on asynchronous steps before asserting.
 */
package com.alvero.review;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.AddTelephoneActivity;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.OrderSentActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.usersapi.UsersService;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.model.WTROrderedItemsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.alvero.Screens.*;
import static com.alvero.review.ReviewScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewTest {

    @Test
    public void theReviewShowsTheItemsWithPricesAndDeletingOneUpdatesTheTotal() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        // Item 418 is the pancake stack with a blueberry syrup option and 420 is the drip coffee,
        // added in that order.
        add(store, 418);
        add(store, 420);
        OrderReviewActivity review = show(OrderReviewActivity.class);

        // The list is read as flat text in row order: the pancake name, its price and its option,
        // then the coffee name and its price.
        List<String> texts = texts(review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup));
        assertEquals(Arrays.asList("Pancake Stack", "$8.49", "Blueberry", "Drip Coffee", "$2.25"), texts);
        assertEquals("Late Night Diner", ((TextView) review.findViewById(R.id.order_review_restaurant_name)).getText().toString());

        // The item list is the first child of that view group. Position 1 is the coffee, the
        // second item added.
        ListView items = (ListView) ((android.view.ViewGroup) review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup)).getChildAt(0);
        items.performItemClick(items.getChildAt(1), 1, 1);
        // Queued work has to run before the dialog exists for getLatestDialog to find.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Modify/Delete Item", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button deletes the tapped item. One unsubmitted item remains, the list
        // loses the coffee row, and the total falls to the pancakes' 8.49.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        assertEquals(1, store.getUnsubmittedItemsCount());
        assertEquals(Arrays.asList("Pancake Stack", "$8.49", "Blueberry"), texts(review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup)));
        assertEquals("$8.49", ((TextView) review.findViewById(R.id.fragment_order_review_totalTextView)).getText().toString());
    }

    @Test
    public void anIndividualDeliveryOrderIsCreatedAndGoesOnToTheDeliveryDetails() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        OrderReviewActivity review = show(OrderReviewActivity.class);
        // Delivery is chosen before the continue layout is tapped. Creating the order is
        // asynchronous, so the test waits for a started activity.
        tap(review.findViewById(R.id.order_review_delivery_button));
        tap(review.findViewById(R.id.fragment_order_review_button_layout));
        await(() -> shadowOf(review).peekNextStartedActivity() != null);

        // The review is expected to open the order-type choice, and picking individual then opens
        // the details screen.
        SelectOrderTypeActivity type = follow(review, SelectOrderTypeActivity.class);
        tap(type.findViewById(R.id.fragment_select_order_type_individualButton));
        await(() -> shadowOf(type).peekNextStartedActivity() != null);

        CarryoutActivity details = follow(type, CarryoutActivity.class);
        // The details screen opens in delivery mode: the title reads DELIVERY and the address
        // section is visible.
        assertEquals("DELIVERY", ((TextView) details.findViewById(R.id.fragment_carryout_titleLabel)).getText().toString());
        assertTrue(details.findViewById(R.id.fragment_carryout_addressContainerView).isShown());
        // The server's copy of the order must hold the coffee for its single member, and the store
        // must be flagged as having created it.
        Order order = OrdersService.getInstance(RuntimeEnvironment.getApplication())
                .getUserOrders(SessionManager.getInstance().currentUser.getId(), 10, 0).toBlocking().first().body().get(0);
        assertEquals("Drip Coffee", order.getMembersList().get(0).getItems().get(0).getName());
        assertTrue(store.getOrderCreated());
    }

    @Test
    public void aPhoneAddedFromTheSheetBecomesTheDefaultOnceAndALaterPickStays() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        User user = SessionManager.getInstance().currentUser;
        NewPhone first = new NewPhone();
        first.setPhoneNumber("2255550100");
        // The first phone is created through the users API with the session's bearer token, so it
        // is a server record. It is then added to the local user.
        user.getPhones().add(new UsersService() { }.createPhone("Bearer " + SessionManager.getInstance().getUserCredential().accessToken, user.getId(), first)
                .toBlocking().first().body());
        user.setIsOneTapEnabled(true);
        // The controller is kept so the screen can later be paused and resumed, as when the user
        // returns from another activity.
        ActivityController<OrderReviewActivity> screen = Robolectric.buildActivity(OrderReviewActivity.class).setup();
        OrderReviewActivity review = screen.get();
        idle();
        tap(review.findViewById(R.id.order_review_phone_layout));
        // The sheet's add action opens AddTelephoneActivity, and saving a new number there
        // finishes that activity.
        tap(review.findViewById(R.id.fragment_order_review_bottom_sheet_select_add));
        Activity add = follow(review, AddTelephoneActivity.class);
        ((EditText) add.findViewById(R.id.fragment_add_telephone_edtvTelephoneNumber)).setText("2255550123");
        tap(add.findViewById(R.id.fragment_add_telephone_save_button));
        await(add::isFinishing);

        // After the resume, the newly added number, formatted 225-555-0123, must become the
        // sheet's default.
        screen.pause().resume();
        await(() -> "225-555-0123".equals(shownPhone(review)));
        // Row 0 of the sheet's list is the first phone, 225-555-0100, and picking it must replace
        // the shown default.
        row(review, R.id.fragment_order_review_bottom_sheet_select_recyclerview, 0).performClick();
        await(() -> "225-555-0100".equals(shownPhone(review)));
        // A second pause and resume, with half a second for background work and an idle for its
        // callbacks, must keep the picked phone rather than restore the added one.
        screen.pause().resume();
        Thread.sleep(500);
        idle();
        assertEquals("225-555-0100", shownPhone(review));
    }

    /** The phone on the one-tap sheet (the sheet's phone rows use the same id). */
    private static String shownPhone(OrderReviewActivity review) {
        // Searching inside the default container first keeps the lookup from landing on a list row
        // that shares the id.
        return ((TextView) review.findViewById(R.id.fragment_order_review_bottom_sheet_phone_default)
                .findViewById(R.id.list_item_telephone_number_telephoneNumberTextView)).getText().toString();
    }

    @Test
    public void swipingTheOneTapButtonSendsTheOrderWithTheDefaults() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        User user = SessionManager.getInstance().currentUser;
        NewCard newCard = new NewCard();
        newCard.setNonce("tokencc_1111_12/2030_swipe");
        // The card is created through the users API from a nonce, so it gets a server token that
        // the payment is compared against at the end.
        Card card = new UsersService() { }.createCard("Bearer " + SessionManager.getInstance().getUserCredential().accessToken, user.getId(), newCard)
                .toBlocking().first().body();
        user.getCards().add(card); // the server makes a first card the default
        user.setIsOneTapEnabled(true);
        user.setDefaultGratuity(0.15);
        Phone phone = CarryoutTest.phone("2255550100");
        // Phone and address are marked default locally, so the one-tap sheet has a default for
        // each.
        phone.setIsDefault(true);
        user.getPhones().add(phone);
        Address address = CarryoutTest.address("9 Near St", 30.48f, -91.12f);
        address.setIsDefault(true);
        user.getAddresses().add(address);
        OrderReviewActivity review = show(OrderReviewActivity.class);
        // Carryout is chosen, so no delivery fee applies. The swipe button only shows once the
        // sheet is ready, so the test waits for it.
        tap(review.findViewById(R.id.order_review_carryout_button));
        View swipe = review.findViewById(R.id.order_review_swipe_button);
        await(swipe::isShown);

        // A full drag: down at x = 1, a move to the button's width, and up there, all three events
        // stamped with the same time.
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, swipe.getWidth(), 1, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, swipe.getWidth(), 1, 0));
        await(() -> shadowOf(review).peekNextStartedActivity() != null);
        // Sending ends on OrderSentActivity. The order read back from the server then carries the
        // order type and the payment.
        follow(review, OrderSentActivity.class);
        Order order = OrdersService.getInstance(RuntimeEnvironment.getApplication())
                .getUserOrders(user.getId(), 10, 0).toBlocking().first().body().get(0);
        assertEquals("carryout", order.getSubmission().getOrderType());
        // the default 15 % tip on 2.25 and its tax 0.21, paid with the default card
        Financials paid = order.getMembersList().get(0).getSubmission().getFinancials();
        // 0.15 × (2.25 + 0.21) = 0.369, which rounds to 0.37, and 2.25 + 0.21 + 0.37 = 2.83. A 0.0
        // delta means the doubles must match exactly.
        assertEquals(0.37, paid.getGratuity(), 0.0);
        assertEquals(2.83, paid.getTotal(), 0.0);
        assertEquals(card.getToken(), paid.getCreditCard().getPaymentToken());
    }
}
