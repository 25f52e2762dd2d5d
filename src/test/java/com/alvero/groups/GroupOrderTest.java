/*
 * Runs the group order flow end to end under Robolectric. A leader starts a group and gets a code
 * to share. Members join by code or leave from the order review, and the leader, signed in again,
 * pays for everyone's items. The Screens and GroupScreens helpers sign users in by name and switch
 * between them within one test. They also show and follow activities, tap views and menu items,
 * and await conditions, and store() gives the order state. Server state is read directly through
 * blocking OrdersService and UsersService calls, so what the screens show can be compared with
 * what the server holds.
 */
package com.alvero.groups;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.CreateGroupConfirmActivity;
import com.alvero.activity.JoinGroupActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.activity.RestaurantListActivity;
import com.alvero.activity.SettingsActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.Card;
import com.alvero.model.usermodels.NewCard;
import com.alvero.model.usermodels.NewPhone;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersService;
import com.alvero.waitrmenumodel.WTRRestaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.alvero.Screens.*;
import static com.alvero.groups.GroupScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupOrderTest {

    @Test
    public void aGroupStartedAtAPickedRestaurantGetsACodeToShare() throws Exception {
        signIn("Ann");
        loadNearbyRestaurants();
        StartGroupActivity start = show(StartGroupActivity.class);
        tap(start.findViewById(R.id.fragment_start_group_selectRestaurantButton));
        ListView restaurants = (ListView) start.findViewById(R.id.fragment_select_restaurant_listView);
        // Finds the row whose restaurant is Late Night Diner and clicks it by position. A null
        // view is passed to performItemClick.
        for (int i = 0; i < restaurants.getCount(); i++) {
            if (((WTRRestaurant) restaurants.getItemAtPosition(i)).name.equals("Late Night Diner")) {
                restaurants.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals("Late Night Diner", ((TextView) start.findViewById(R.id.fragment_start_group_restaurantNameTextView)).getText().toString());
        // The limit is typed as 1500 and the server reports 15.0, so the field takes cents: 1500 /
        // 100 = 15.00.
        start.findViewById(R.id.fragment_start_group_perPersonYesLimitCheckBox).performClick();
        ((EditText) start.findViewById(R.id.fragment_start_group_perPersonLimitEditText)).setText("1500");
        menu(start, R.id.menu_item_next);

        CreateGroupConfirmActivity confirm = follow(start, CreateGroupConfirmActivity.class);
        String code = ((TextView) confirm.findViewById(R.id.fragment_create_group_confirm_groupCodeTextView)).getText().toString();
        // The code shown on the confirm screen is looked up on the server as an invitation. Its
        // restaurant, leader and member limit are then checked.
        Invitation invitation = OrdersService.getInstance(RuntimeEnvironment.getApplication()).getInvitation(code).toBlocking().first().body();
        assertEquals("Late Night Diner", invitation.getRestaurant().getName());
        assertEquals("Ann Lee", invitation.getLeader().getName());
        assertEquals(15.0, invitation.getGroup().getMaxAmountMember(), 0);

        // Registers an activity under a made-up package for ACTION_SEND of plain text, with the
        // default category, so such an intent resolves during this test.
        ComponentName messages = new ComponentName("com.example.messages", "com.example.messages.Compose");
        IntentFilter sms = new IntentFilter(Intent.ACTION_SEND);
        sms.addDataType("text/plain");
        sms.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messages, sms);
        tap(confirm.findViewById(R.id.fragment_create_group_confirm_messageButton));
        String text = shadowOf(confirm).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The code appears twice in the message, as the link's group_id and as the code to type.
        // The restaurant is sent as id 105, and the limit is shown as $15.00.
        assertEquals("Hey! Join my check for delivery from \"Late Night Diner\" on Dinely, I'm buying! Follow this link to join: "
                + "https://go.dinely.example/Aorq/ELF7whkFHy?%24deeplink_path=orders/groups/join&group_id=" + code + "&restaurant_id=105"
                + " or enter group code " + code + ". Limit $15.00 per person.", text);
    }

    @Test
    public void aMemberJoinsByCodeAfterAnUnknownCodeShowsTheServersError() throws Exception {
        // First an unknown code, 1, is tried, and the server's error must appear as a toast. The
        // same field then takes the real code, and the join goes through.
        String code = groupStartedBy("Ann", group(true, 15.0));
        signIn("Ben");
        JoinGroupActivity join = show(JoinGroupActivity.class);
        EditText codeField = (EditText) join.findViewById(R.id.fragment_join_group_codeEditText);
        codeField.setText("1");
        menu(join, R.id.menu_item_next);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("There is no group order with this code.", ShadowToast.getTextOfLatestToast());

        codeField.setText(code);
        menu(join, R.id.menu_item_next);
        JoinGroupConfirmActivity confirm = follow(join, JoinGroupConfirmActivity.class);
        // The confirm screen's texts, read from the parent view in order, show the leader buying
        // with a $15.00 limit. These match the group(true, 15.0) terms the group was started with.
        assertEquals(Arrays.asList("Late Night Diner", "Group leader", "Ann Lee", "Leader is buying", "Yes", "Limit per person", "$15.00"),
                texts((View) confirm.findViewById(R.id.restaurant_name_textview).getParent()));
        menu(confirm, R.id.menu_item_join);
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // After joining, the signed-in user must belong to exactly this one group.
        assertEquals(Collections.singletonList(code), groupsOfSignedInUser());

        // The drawer shows the group from the order in the database stand-in, and no more Start/Join Group.
        await(() -> store().getFirebaseOrder() != null);
        // A fresh JoinGroupActivity is built only to read the drawer's group state.
        JoinGroupActivity drawer = show(JoinGroupActivity.class);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.group_layout).getVisibility());
        assertEquals("Group Member", ((TextView) drawer.findViewById(R.id.in_group_textview)).getText().toString());
        assertEquals("Group Code: " + code, ((TextView) drawer.findViewById(R.id.group_code_textview)).getText().toString());
        Menu items = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        assertFalse(items.findItem(R.id.nav_3).isVisible() || items.findItem(R.id.nav_4).isVisible());
    }

    @Test
    public void aMemberWhoJoinedLeavesTheGroupFromTheOrderReview() throws Exception {
        // The leader does not buy here, so the confirm screen shows No. Joining must set the check
        // type to group separated.
        String code = groupStartedBy("Ann", group(false, 0));
        signIn("Ben");
        JoinGroupConfirmActivity confirm = show(joinIntent(code, false, 0), JoinGroupConfirmActivity.class);
        assertEquals("No", ((TextView) confirm.findViewById(R.id.fragment_join_group_confirm_buyingTextView)).getText().toString());
        menu(confirm, R.id.menu_item_join);
        await(() -> store().getFirebaseOrder() != null && store().getCheckType() == WTROrderedItemsStore.CHECK_TYPE_GROUP_SEPARATED);
        assertEquals(Collections.singletonList(code), groupsOfSignedInUser());

        OrderReviewActivity review = show(OrderReviewActivity.class);
        // A member's review menu must offer leave and hide cancel.
        assertTrue(shadowOf(review).getOptionsMenu().findItem(R.id.menu_item_leave_order).isVisible());
        assertFalse(shadowOf(review).getOptionsMenu().findItem(R.id.menu_item_cancel_order).isVisible());
        menu(review, R.id.menu_item_leave_order);
        // Leaving asks for confirmation, and the positive button of the latest dialog confirms it.
        // The check type must then return to unknown, and the user must belong to no group.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> store().getCheckType() == WTROrderedItemsStore.CHECK_TYPE_UNKNOWN);
        assertEquals(Collections.emptyList(), groupsOfSignedInUser());
    }

    @Test
    public void theLeaderSignedInAgainGetsTheGroupBackAndPaysForEveryonesItems() throws Exception {
        // Hana leads a group she buys for, with a 25.0 limit. She adds a card and a phone through
        // UsersService using her bearer token. She and Milo then each add items through join.
        String code = groupStartedBy("Hana", group(true, 25.0));
        User hana = SessionManager.getInstance().currentUser;
        String bearer = "Bearer " + SessionManager.getInstance().getUserCredential().accessToken;
        NewCard newCard = new NewCard();
        newCard.setNonce("tokencc_1111_12/2030_hana");
        // An empty anonymous subclass provides an instance to call createCard on. The returned
        // card's token is later compared with the payment token on the order.
        Card card = new UsersService() { }.createCard(bearer, hana.getId(), newCard).toBlocking().first().body();
        NewPhone phone = new NewPhone();
        phone.setPhoneNumber("2255550100");
        new UsersService() { }.createPhone(bearer, hana.getId(), phone).toBlocking().first();
        join(code, hana, item("419", "514", "633"), item("420", null, null));
        // Milo joins with his items, says they are ready and signs out through the settings.
        User milo = signIn("Milo");
        join(code, milo, item("418", "513", "631"), item("420", null, null));
        logIn(milo);
        await(() -> store().getFirebaseOrder() != null);
        NewMemberSubmission ready = new NewMemberSubmission();
        ready.setContactNumber("2255550199");
        OrdersService orders = OrdersService.getInstance(RuntimeEnvironment.getApplication());
        // Milo's member submission is filed under the order id the store found after he logged in.
        orders.addMemberSubmission(store().getOrderId(), milo.getId(), ready).toBlocking().first();
        SettingsActivity settings = show(SettingsActivity.class);
        tap(settings.findViewById(R.id.settings_fragment_logout));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming the logout must lead to the restaurant list.
        assertEquals(RestaurantListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // After Hana logs in again, the store must find the group order once more before the
        // review opens.
        logIn(hana);
        await(() -> store().getFirebaseOrder() != null);
        OrderReviewActivity review = show(OrderReviewActivity.class);
        // The review must list both members' rows: Hana as leader and Milo as ready, each with
        // their items and options.
        assertTrue(texts(review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup)).containsAll(
                Arrays.asList("HANA", "Leader", "Two Egg Plate", "Over Easy", "MILO LEE", "Ready", "Pancake Stack", "Blueberry")));
        tap(review.findViewById(R.id.order_review_carryout_button));
        tap(review.findViewById(R.id.fragment_order_review_button_layout));
        CarryoutActivity details = follow(review, CarryoutActivity.class);
        tap(details.findViewById(R.id.fragment_carryout_phoneButton));
        // Picks the first row of the phone number list for the carryout details.
        tap(row(details, R.id.fragment_select_telephone_number_recyclerview, 0));
        tap(details.findViewById(R.id.confirm_details_button));
        PaymentActivity pay = follow(details, PaymentActivity.class);
        // both members' items, 10.74 each, and their tax
        assertEquals("$21.48", ((TextView) pay.findViewById(R.id.fragment_payment_subtotalTextView)).getText().toString());
        // The tax is checked as the screen shows it, next to the $21.48 subtotal.
        assertEquals("$2.03", ((TextView) pay.findViewById(R.id.fragment_payment_salesTaxTextView)).getText().toString());
        tap(pay.findViewById(R.id.fragment_payment_submitButton));
        await(() -> shadowOf(pay).peekNextStartedActivity() != null);

        // The order is read back from Hana's orders. It must be carryout, the member at index 1
        // must have 2 items, and the member at index 0 must have paid the 21.48 subtotal with
        // Hana's card token.
        Order order = orders.getUserOrders(hana.getId(), 1, 0).toBlocking().first().body().get(0);
        assertEquals("carryout", order.getSubmission().getOrderType());
        assertEquals(2, order.getMembersList().get(1).getItems().size());
        Financials paid = order.getMembersList().get(0).getSubmission().getFinancials();
        assertEquals(21.48, paid.getSubtotal(), 0.0);
        assertEquals(card.getToken(), paid.getCreditCard().getPaymentToken());
    }

    @Test
    public void theLeaderAskedAgainAboutAnUnsubmittedMemberCountsThemOnce() throws Exception {
        // Ola joins without submitting. Each tap on submit must ask about exactly 1 unsubmitted
        // member. Declining with the negative button keeps her in the group, so the second ask
        // must still count 1, not 2.
        String code = groupStartedBy("Ida", group(true, 25.0));
        User ida = SessionManager.getInstance().currentUser;
        NewCard newCard = new NewCard();
        newCard.setNonce("tokencc_1111_12/2030_ida");
        new UsersService() { }.createCard("Bearer " + SessionManager.getInstance().getUserCredential().accessToken, ida.getId(), newCard).toBlocking().first();
        join(code, signIn("Ola"), item("420", null, null));
        logIn(ida);
        await(() -> store().getFirebaseOrder() != null);
        PaymentActivity pay = show(PaymentActivity.class);
        for (int i = 0; i < 2; i++) {
            tap(pay.findViewById(R.id.fragment_payment_submitButton));
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1 member has not submitted their order. Would you like to remove the member?", shadowOf(asked).getMessage().toString());
            tap(asked.getButton(DialogInterface.BUTTON_NEGATIVE));
        }
    }
}
