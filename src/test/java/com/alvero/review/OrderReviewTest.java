package com.alvero.review;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.SelectOrderTypeActivity;
import com.alvero.model.ordermodels.Order;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.model.WTROrderedItemsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.alvero.review.ReviewScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewTest {

    @Test
    public void theReviewShowsTheItemsWithPricesAndDeletingOneUpdatesTheTotal() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 418);
        add(store, 420);
        OrderReviewActivity review = show(OrderReviewActivity.class);

        List<String> texts = texts(review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup));
        assertEquals(Arrays.asList("Pancake Stack", "$8.49", "Blueberry", "Drip Coffee", "$2.25"), texts);
        assertEquals("Late Night Diner", ((TextView) review.findViewById(R.id.order_review_restaurant_name)).getText().toString());

        ListView items = (ListView) ((android.view.ViewGroup) review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup)).getChildAt(0);
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Modify/Delete Item", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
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
        tap(review.findViewById(R.id.order_review_delivery_button));
        tap(review.findViewById(R.id.fragment_order_review_button_layout));
        await(() -> shadowOf(review).peekNextStartedActivity() != null);

        SelectOrderTypeActivity type = follow(review, SelectOrderTypeActivity.class);
        tap(type.findViewById(R.id.fragment_select_order_type_individualButton));
        await(() -> shadowOf(type).peekNextStartedActivity() != null);

        CarryoutActivity details = follow(type, CarryoutActivity.class);
        assertEquals("DELIVERY", ((TextView) details.findViewById(R.id.fragment_carryout_titleLabel)).getText().toString());
        assertTrue(details.findViewById(R.id.fragment_carryout_addressContainerView).isShown());
        Order order = OrdersService.getInstance(RuntimeEnvironment.getApplication())
                .getUserOrders(SessionManager.getInstance().currentUser.getId(), 10, 0).toBlocking().first().body().get(0);
        assertEquals("Drip Coffee", order.getMembersList().get(0).getItems().get(0).getName());
        assertTrue(store.getOrderCreated());
    }
}
