/*
 * Drives the carry-out and delivery details screen, and a group member's number confirmation,
 * under Robolectric against the server that signedInAtTheDiner starts. The tests tap real views
 * and check toasts, started activities and the order the store builds. Each test starts from a
 * fresh signed-in user with an empty order at restaurant 105. It then seeds the shared
 * WTROrderedItemsStore and the SessionManager's current user, and only after that shows a screen.
 * The static helpers build accounts, logins, phones and addresses, and the other review tests
 * reuse them.
 */
package com.alvero.review;

import android.widget.Button;
import android.widget.TextView;

import com.alvero.R;
import com.alvero.activity.CarryoutActivity;
import com.alvero.activity.ConfirmNumberActivity;
import com.alvero.activity.MainActivity;
import com.alvero.activity.OrderReviewActivity;
import com.alvero.activity.PaymentActivity;
import com.alvero.model.WTROrderedItemsStore;
import com.alvero.model.WtrOrderMethod;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderRestaurant;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.usermodels.Address;
import com.alvero.model.usermodels.Location;
import com.alvero.model.usermodels.Phone;
import com.alvero.model.usermodels.NewUser;
import com.alvero.model.usermodels.User;
import com.alvero.model.usermodels.UserLogin;
import com.alvero.service.retrofit.ordersapi.OrdersService;
import com.alvero.service.retrofit.usersapi.SessionManager;
import com.alvero.service.retrofit.usersapi.UsersApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import static com.alvero.Screens.*;
import static com.alvero.review.ReviewScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarryoutTest {

    @Test
    public void theServersDeliveryAvailabilityDecidesWhetherADeliveryGoesOnToPayment() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        store.setOrderMethod(WtrOrderMethod.ORDER_METHOD_DELIVERY);
        User user = SessionManager.getInstance().currentUser;
        user.getPhones().add(phone("2255550100"));
        // The addresses are added in this order, so the address picker lists 1 Far Rd as row 0 and
        // 9 Near St as row 1. address() fixes the rest, so the two differ only in line1 and
        // coordinates.
        user.getAddresses().add(address("1 Far Rd", 29.95f, -90.07f));
        user.getAddresses().add(address("9 Near St", 30.48f, -91.12f));
        CarryoutActivity details = show(CarryoutActivity.class);

        // Picking row 0 of the phone list puts the number on the button, formatted as
        // 225-555-0100.
        tap(details.findViewById(R.id.fragment_carryout_phoneButton));
        tap(row(details, R.id.fragment_select_telephone_number_recyclerview, 0));
        assertEquals("225-555-0100", ((Button) details.findViewById(R.id.fragment_carryout_phoneButton)).getText().toString());
        tap(details.findViewById(R.id.fragment_carryout_addressButton));
        tap(row(details, R.id.fragment_select_address_recyclerview, 0));
        tap(details.findViewById(R.id.confirm_details_button));
        // The refusal arrives as a toast, so the test waits for it. An empty started-activity
        // queue afterwards shows the user stayed on this screen.
        await(() -> "Delivery unavailable for your location.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());

        // Choosing row 1 replaces the refused address on the same screen, so the second confirm
        // runs with 9 Near St.
        tap(details.findViewById(R.id.fragment_carryout_addressButton));
        tap(row(details, R.id.fragment_select_address_recyclerview, 1));
        tap(details.findViewById(R.id.confirm_details_button));
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(PaymentActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // BigDecimal.equals also compares scale, so the fee must come back as exactly 4.99 and not
        // 4.990.
        assertEquals(new BigDecimal("4.99"), store.getDeliveryFee());
        // The confirmed choices are written into the store's submission: order type delivery and
        // the picked address's line1.
        assertEquals("delivery", store.getNewSubmission().getOrderSubmission().getOrderType());
        assertEquals("9 Near St", store.getNewSubmission().getOrderSubmission().getDeliveryAddress().getLine1());
    }

    @Test
    public void aLeadTimeUnderADayIsShownInHours() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        add(store, 420);
        // 180 must read as 3 hours (180 / 60 = 3), so the lead time is counted in minutes here,
        // well under a day's 1440.
        store.setOrderLeadTime(180L);
        CarryoutActivity details = show(CarryoutActivity.class);
        TextView soonest = (TextView) details.findViewById(R.id.soonest_available_time_label);
        assertEquals("The soonest available time is 3 hours from now.", soonest.getText().toString());
    }

    @Test
    public void aMemberOfAGroupTheLeaderPaysForConfirmsANumberAndSubmitsTheirItems() throws Exception {
        WTROrderedItemsStore store = signedInAtTheDiner();
        // The member object is kept because signing in the leader below changes the session's
        // login; the member is restored afterwards.
        User member = SessionManager.getInstance().currentUser;
        // The leader (another user) starts a group order at the diner and pays for it.
        OrdersService orders = OrdersService.getInstance(RuntimeEnvironment.getApplication());
        // A nanoTime suffix gives the leader a new account on every run, so createUser never meets
        // an existing email.
        signIn("leader" + System.nanoTime() + "@example.com");
        NewOrder newOrder = new NewOrder();
        newOrder.setRestaurant(new NewOrderRestaurant());
        newOrder.getRestaurant().setId("105");
        // The order starts with a single member entry, so the joining member is expected at index
        // 1 of the members list checked at the end.
        newOrder.setMembers(Collections.singletonList(new NewMemberOrder()));
        Order order = orders.createOrder(newOrder).toBlocking().first().body();
        NewGroup group = new NewGroup();
        group.setIsLeaderBuying(true);
        order = orders.createGroup(order.getId(), group).toBlocking().first().body();
        // The member joins with a coffee (as JoinGroupConfirmFragment does), then reviews the order.
        SessionManager.getInstance().login(login(member.getEmail())).toBlocking().first();
        SessionManager.getInstance().currentUser = member;
        NewOrderItem coffee = new NewOrderItem();
        coffee.setMenuItemId("420");
        NewMemberOrder joining = new NewMemberOrder();
        joining.setId(member.getId());
        joining.setItems(Collections.singletonList(coffee));
        // The group is joined by its numeric group code, passed as a string. Item 420 is the same
        // coffee that add() uses.
        orders.addMemberToOrder(Integer.toString(order.getGroup().getGroupCode()), joining).toBlocking().first();
        store.setOrderId(order.getId());
        // The store is marked as a combined group check that the member does not own, matching the
        // leader-buys group created above.
        store.setCheckType(WTROrderedItemsStore.CHECK_TYPE_GROUP_COMBINED);
        store.setOwnsCheck(false);
        member.getPhones().add(phone("2255550199"));
        ConfirmNumberActivity confirm = show(ConfirmNumberActivity.class);

        tap(confirm.findViewById(R.id.enter_phone_button));
        tap(row(confirm, R.id.fragment_select_telephone_number_recyclerview, 0));
        assertEquals("225-555-0199", ((Button) confirm.findViewById(R.id.enter_phone_button)).getText().toString());
        tap(confirm.findViewById(R.id.confirm_number_button));
        await(() -> shadowOf(confirm).peekNextStartedActivity() != null);

        // Two activities are queued, OrderReviewActivity and then MainActivity, and each
        // getNextStartedActivity call takes the next one in that order.
        assertEquals("Your items have been submitted", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderReviewActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        // Read back from the server, the member's first order must now carry a submission on the
        // second member entry.
        List<Order> memberOrders = orders.getUserOrders(member.getId(), 10, 0).toBlocking().first().body();
        assertNotNull(memberOrders.get(0).getMembersList().get(1).getSubmission());
    }

    /**
     * Creates an account with the shared password and logs in as it; currentUser is left
     * unchanged.
     */
    static void signIn(String email) {
        NewUser user = new NewUser();
        user.setEmail(email);
        user.setPassword("secret1");
        user.setFirstName("Lea");
        user.setLastName("Dee");
        UsersApiClient.getInstance().createUser(user).toBlocking().first();
        SessionManager.getInstance().login(login(email)).toBlocking().first();
    }

    /**
     * Uses the same password as signIn and signedInAtTheDiner, and every login in these tests
     * depends on that match.
     */
    static UserLogin login(String email) {
        UserLogin login = new UserLogin();
        login.setEmail(email);
        login.setPassword("secret1");
        return login;
    }

    /**
     * The id is derived from the number, so two phones with the same number share an id.
     */
    static Phone phone(String number) {
        Phone phone = new Phone();
        phone.setId("p" + number);
        phone.setPhoneNumber(number);
        return phone;
    }

    /**
     * The id is line1, and city, state and zip are fixed, so addresses built here differ only by
     * line1 and coordinates.
     */
    static Address address(String line1, float lat, float lon) {
        Address address = new Address();
        address.setId(line1);
        address.setLine1(line1);
        address.setCity("Riverton");
        address.setState("LA");
        address.setZip("70801");
        Location location = new Location();
        location.setLat(lat);
        location.setLon(lon);
        address.setLocation(location);
        return address;
    }
}
