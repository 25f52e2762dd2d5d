/*
 * Checks group order rules under Robolectric, using the same Screens and GroupScreens helpers as
 * GroupOrderTest. The tests cover how limits show when the leader does or does not buy, and the
 * refusal of a member whose items pass the per-person limit. They also cover what happens to an
 * open order when its user starts a new group, and how a leader deals with a member who has not
 * submitted. The private helpers build Ann's review with Ben unsubmitted, start a group from the
 * user's open order, and turn a failed invitation lookup into its message.
 */
package com.alvero.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.CreateGroupConfirmActivity;
import com.alvero.activity.JoinGroupConfirmActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.StartGroupActivity;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.usermodels.User;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.alvero.Screens.*;
import static com.alvero.groups.GroupScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Test
    public void limitsApplyOnlyWhenTheLeaderBuysAndAZeroLimitIsNone() throws Exception {
        signIn("Ann");
        loadNearbyRestaurants();
        // The restaurant id, 105, is passed as an intent extra, so no restaurant has to be picked
        // on the screen.
        StartGroupActivity start = show(new Intent(RuntimeEnvironment.getApplication(), StartGroupActivity.class)
                .putExtra("com.alvero.activities.StartGroupActiviy.orderedRestaurant", 105L), StartGroupActivity.class);
        tap(start.findViewById(R.id.fragment_start_group_noBuyingCheckBox));
        assertFalse(start.findViewById(R.id.fragment_start_group_limitsContainerView).isShown());
        menu(start, R.id.menu_item_next);
        CreateGroupConfirmActivity created = follow(start, CreateGroupConfirmActivity.class);
        String code = ((TextView) created.findViewById(R.id.fragment_create_group_confirm_groupCodeTextView)).getText().toString();
        Invitation invitation = OrdersService.getInstance(RuntimeEnvironment.getApplication()).getInvitation(code).toBlocking().first().body();
        assertFalse(invitation.getGroup().getIsLeaderBuying());

        // With a 10.0 limit but no buying, the terms end at No and show no limit lines. With
        // buying and a 0 limit, they end at Yes, again with no limit line.
        JoinGroupConfirmActivity separate = show(joinIntent(code, false, 10.0), JoinGroupConfirmActivity.class);
        assertEquals(Arrays.asList("Late Night Diner", "Group leader", "Ann Lee", "Leader is buying", "No"), shownTerms(separate));
        JoinGroupConfirmActivity buying = show(joinIntent(code, true, 0), JoinGroupConfirmActivity.class);
        assertEquals(Arrays.asList("Late Night Diner", "Group leader", "Ann Lee", "Leader is buying", "Yes"), shownTerms(buying));
    }

    @Test
    public void aMemberWhoseItemsPassThePerPersonLimitIsNotLetIn() throws Exception {
        // The limit is 2.0 with the leader buying. Ben's items from addCoffee pass it, so his join
        // is refused with a toast naming $2.00, and he belongs to no group.
        String code = groupStartedBy("Ann", group(true, 2.0));
        signIn("Ben");
        addCoffee();
        JoinGroupConfirmActivity confirm = show(joinIntent(code, true, 2.0), JoinGroupConfirmActivity.class);
        menu(confirm, R.id.menu_item_join);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This group order has a limit of $2.00 per person.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), groupsOfSignedInUser());
    }

    @Test
    public void beforeStartingAGroupTheOwnerCancelsHisOpenOrderAndAMemberLeavesHers() throws Exception {
        // Ann's first group is her open order when she starts a second one. After that,
        // invitations to the first group are refused with the server's message.
        String annsFirst = groupStartedBy("Ann", group(true, 0));
        String annsSecond = startGroupWithTheOpenOrderAt(101L);
        assertEquals("Order has already been canceled.", invitationRefusal(annsFirst));

        // Ben joins Ann's second group and then starts his own at restaurant 105. Afterwards he
        // belongs only to his new group, while Ann's second group still gives invitations.
        join(annsSecond, signIn("Ben"));
        String bens = startGroupWithTheOpenOrderAt(105L);
        assertEquals(Collections.singletonList(bens), groupsOfSignedInUser());
        assertNull(invitationRefusal(annsSecond));
    }

    @Test
    public void theLeaderPlacesTheOrderOnlyAfterRemovingTheMembersWhoHaveNotSubmitted() throws Exception {
        OrderReviewActivity review = reviewOfAnnsGroupWithBenNotSubmitted();
        // Placing the order with Ben unsubmitted brings up a warning that names him. Accepting it
        // removes him, leaving only the current user's key among the order's members.
        tap(review.findViewById(R.id.fragment_order_review_button_layout));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog proceed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("    Ben Lee\n\nIf you place this order, they will not be able to join.", shadowOf(proceed).getMessage().toString());
        tap(proceed.getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> store().getFirebaseOrder().getMembers().keySet().equals(Collections.singleton(store().getCurrentUserKey())));
    }

    @Test
    public void aMemberRemovedFromTheirRowLeavesTheOrderUnplaced() throws Exception {
        OrderReviewActivity review = reviewOfAnnsGroupWithBenNotSubmitted();
        // Ben's row is found by its BEN LEE text, and the dialog opened from that row confirms his
        // removal.
        ViewGroup rows = review.findViewById(R.id.fragment_order_review_orderedItemsViewGroup);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("BEN LEE")) tap(rows.getChildAt(i));
        }
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.remove_group_member_yes));
        await(() -> store().getFirebaseOrder().getMembers().keySet().equals(Collections.singleton(store().getCurrentUserKey())));
        // After removal, half a second of real time lets any late reply arrive, and idle runs what
        // it posted. No activity may have started, so the order has not been placed.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(review).peekNextStartedActivity());
    }

    /** Ann leads a group that Ben has joined and not submitted to; her review screen. */
    private static OrderReviewActivity reviewOfAnnsGroupWithBenNotSubmitted() throws Exception {
        // Ben signs in first so that his user exists. Ann then starts the group and becomes the
        // current user. logIn(ben) switches to Ben for the join, and logIn(ann) switches back to
        // Ann for the review.
        User ben = signIn("Ben");
        String code = groupStartedBy("Ann", group(false, 0));
        User ann = SessionManager.getInstance().currentUser;
        join(code, logIn(ben));
        logIn(ann);
        // Waits until the store's order shows both members, so the review opens with Ben listed.
        await(() -> store().getFirebaseOrder() != null && store().getFirebaseOrder().getMembers().size() == 2);
        return show(OrderReviewActivity.class);
    }

    /** Starts a group at the restaurant from the start screen once the store has found the user's open order. */
    private static String startGroupWithTheOpenOrderAt(long restaurantId) throws Exception {
        // Asks the store to look up the current user's active order. It then waits for both the
        // order and the flag that the lookup has finished, before the start screen is built.
        store().findUserActiveOrder(store().getCurrentUserKey());
        await(() -> store().getFirebaseOrder() != null && store().getRetrievedActiveOrderInfo());
        loadNearbyRestaurants();
        StartGroupActivity start = show(new Intent(RuntimeEnvironment.getApplication(), StartGroupActivity.class)
                .putExtra("com.alvero.activities.StartGroupActiviy.orderedRestaurant", restaurantId), StartGroupActivity.class);
        menu(start, R.id.menu_item_next);
        CreateGroupConfirmActivity created = follow(start, CreateGroupConfirmActivity.class);
        return ((TextView) created.findViewById(R.id.fragment_create_group_confirm_groupCodeTextView)).getText().toString();
    }

    /** The server's refusal to invite to the group, or null when it invites. */
    private static String invitationRefusal(String code) {
        try {
            // The blocking call throws a RuntimeException when the server refuses. The message of
            // its cause is returned, for example Order has already been canceled.
            OrdersService.getInstance(RuntimeEnvironment.getApplication()).getInvitation(code).toBlocking().first();
            return null;
        } catch (RuntimeException e) {
            return e.getCause().getMessage();
        }
    }

    private static List<String> shownTerms(JoinGroupConfirmActivity confirm) {
        // Reads the same ordered texts of the confirm screen's parent view that GroupOrderTest
        // checks.
        return texts((View) confirm.findViewById(R.id.restaurant_name_textview).getParent());
    }
}
