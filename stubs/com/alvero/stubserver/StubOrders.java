// Stands in for the order side of the app's own backend: orders and group orders with their members and items,
// submissions, cancellations and receipts, kept in memory. Prices and totals come from the menu in data.json;
// order and group state is written into the Realtime Database stand-in where the app reads it, and a submitted
// order is accepted and made ready (or delivered) on the restaurant's behalf as time passes.
package com.alvero.stubserver;

import com.alvero.model.ordermodels.CreditCard;
import com.alvero.model.ordermodels.Delivery;
import com.alvero.model.ordermodels.Discount;
import com.alvero.model.ordermodels.Financials;
import com.alvero.model.ordermodels.Group;
import com.alvero.model.ordermodels.Invitation;
import com.alvero.model.ordermodels.Leader;
import com.alvero.model.ordermodels.MemberOrder;
import com.alvero.model.ordermodels.MemberSubmission;
import com.alvero.model.ordermodels.MultiItemDeleteBody;
import com.alvero.model.ordermodels.NewCancellation;
import com.alvero.model.ordermodels.NewFinancials;
import com.alvero.model.ordermodels.NewGroup;
import com.alvero.model.ordermodels.NewMemberOrder;
import com.alvero.model.ordermodels.NewMemberSubmission;
import com.alvero.model.ordermodels.NewOrder;
import com.alvero.model.ordermodels.NewOrderItem;
import com.alvero.model.ordermodels.NewOrderSubmission;
import com.alvero.model.ordermodels.NewSubmission;
import com.alvero.model.ordermodels.Order;
import com.alvero.model.ordermodels.OrderItem;
import com.alvero.model.ordermodels.OrderItemModifierItem;
import com.alvero.model.ordermodels.OrderItemSubmodifierItem;
import com.alvero.model.ordermodels.PaymentTokenBody;
import com.alvero.model.ordermodels.Rejection;
import com.alvero.model.ordermodels.Restaurant;
import com.alvero.model.ordermodels.SendReceiptSubmission;
import com.alvero.model.ordermodels.Submission;
import com.alvero.model.orderfirebasemodels.FirebaseActiveOrderLookup;
import com.alvero.model.orderfirebasemodels.FirebaseAddress;
import com.alvero.model.orderfirebasemodels.FirebaseCarryout;
import com.alvero.model.orderfirebasemodels.FirebaseCreditCard;
import com.alvero.model.orderfirebasemodels.FirebaseDelivery;
import com.alvero.model.orderfirebasemodels.FirebaseDiscount;
import com.alvero.model.orderfirebasemodels.FirebaseDriver;
import com.alvero.model.orderfirebasemodels.FirebaseFinancials;
import com.alvero.model.orderfirebasemodels.FirebaseGroup;
import com.alvero.model.orderfirebasemodels.FirebaseMemberOrder;
import com.alvero.model.orderfirebasemodels.FirebaseMemberSubmission;
import com.alvero.model.orderfirebasemodels.FirebaseOrder;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemModiferItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderItemSubmodiferItem;
import com.alvero.model.orderfirebasemodels.FirebaseOrderStatus;
import com.alvero.model.orderfirebasemodels.FirebaseOrderSubmission;
import com.alvero.model.orderfirebasemodels.FirebaseRestaurant;
import com.alvero.model.orderfirebasemodels.FirebaseRestaurantPaused;
import com.alvero.model.usermodels.Card;
import com.alvero.stubserver.StubServer.Account;
import com.alvero.stubserver.StubServer.Fail;
import com.alvero.stubserver.StubServer.Req;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static com.alvero.stubserver.StubServer.str;

final class StubOrders {

    static final String NOT_A_MEMBER = "\uD83E\uDD14 Member doesn't belong to the order.";

    private final StubServer s;
    private final Map<String, OrderRec> orders = new LinkedHashMap<>();
    private final ScheduledExecutorService restaurantSide = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-restaurant");
        t.setDaemon(true);
        return t;
    });

    static final class OrderRec {
        String id, restaurantId, leaderId, cancelReason;
        Integer groupCode;
        NewGroup group;
        NewOrderSubmission submission;
        Financials leaderFinancials;
        Long submitted, accepted, readyAt, pickedUp, finished, canceled;
        final LinkedHashMap<String, MemberRec> members = new LinkedHashMap<>();
        final List<String> receipts = new ArrayList<>();
    }

    static final class MemberRec {
        String id, name, email;
        boolean leader;
        CreditCard card;
        Financials financials;
        final LinkedHashMap<String, Line> items = new LinkedHashMap<>();
    }

    /** One ordered item with its price from the menu (item plus chosen option items). */
    static final class Line {
        String id;
        OrderItem item;
        BigDecimal total;
        boolean alcoholic;
        Long leadTime;
    }

    StubOrders(StubServer s) {
        this.s = s;
    }

    static long seconds() {
        return StubServer.now() / 1000L;
    }

    // ---------------------------------------------------------------------------------------------
    // Prices
    // ---------------------------------------------------------------------------------------------

    /** Prices an item from the menu, checking that the options chosen belong to it and keep their limits. */
    Line line(OrderRec o, NewOrderItem in) {
        JsonObject item = in.getMenuItemId() == null ? null : s.items.get(in.getMenuItemId());
        if (item == null || !o.restaurantId.equals(s.itemRestaurant.get(in.getMenuItemId())) || item.get("is_disabled").getAsBoolean()) {
            throw new Fail(400, "Some items are no longer available: " + in.getName() + ".");
        }
        String name = str(item, "name");
        Line line = new Line();
        line.id = s.newId();
        line.alcoholic = item.has("is_alcoholic") && item.get("is_alcoholic").getAsBoolean();
        line.leadTime = item.has("lead_time") ? item.get("lead_time").getAsLong() : null;
        line.total = new BigDecimal(str(item, "price"));
        OrderItem out = new OrderItem();
        out.setMenuItemId(in.getMenuItemId());
        out.setName(name);
        out.setPrice(line.total.doubleValue());
        out.setSpecialInstructions(in.getSpecialInstructions());
        out.setModifierItems(new ArrayList<OrderItemModifierItem>());
        Map<String, Integer> counts = new HashMap<>();
        if (in.getModifierItems() != null) {
            for (OrderItemModifierItem m : in.getModifierItems()) {
                if ("0".equals(m.getMenuModifierItemId())) continue;
                JsonObject choice = choice(item.getAsJsonArray("option_ids"), m.getMenuModifierId(), m.getMenuModifierItemId(), name, counts);
                OrderItemModifierItem mod = new OrderItemModifierItem();
                mod.setId(s.newId());
                mod.setMenuModifierId(m.getMenuModifierId());
                mod.setMenuModifierItemId(m.getMenuModifierItemId());
                mod.setName(str(choice, "name"));
                mod.setPrice(new BigDecimal(str(choice, "price")).doubleValue());
                mod.setModifierItems(new ArrayList<OrderItemSubmodifierItem>());
                line.total = line.total.add(new BigDecimal(str(choice, "price")));
                Map<String, Integer> subCounts = new HashMap<>();
                if (m.getModifierItems() != null) {
                    for (OrderItemSubmodifierItem sm : m.getModifierItems()) {
                        JsonObject sub = choice(choice.getAsJsonArray("suboption_ids"), sm.getMenuModifierId(), sm.getMenuModifierItemId(), name, subCounts);
                        OrderItemSubmodifierItem subMod = new OrderItemSubmodifierItem();
                        subMod.setId(s.newId());
                        subMod.setMenuModifierId(sm.getMenuModifierId());
                        subMod.setMenuModifierItemId(sm.getMenuModifierItemId());
                        subMod.setName(str(sub, "name"));
                        subMod.setPrice(new BigDecimal(str(sub, "price")).doubleValue());
                        mod.getModifierItems().add(subMod);
                        line.total = line.total.add(new BigDecimal(str(sub, "price")));
                    }
                }
                checkLimits(choice.getAsJsonArray("suboption_ids"), subCounts, name);
                out.getModifierItems().add(mod);
            }
        }
        checkLimits(item.getAsJsonArray("option_ids"), counts, name);
        line.item = out;
        return line;
    }

    JsonObject choice(JsonArray offered, String optionId, String optionItemId, String itemName, Map<String, Integer> counts) {
        boolean ok = false;
        for (JsonElement id : offered) ok |= id.getAsString().equals(optionId);
        if (ok) {
            for (JsonElement oi : s.options.get(optionId).getAsJsonArray("modifier_items")) {
                if (str(oi, "id").equals(optionItemId) && !oi.getAsJsonObject().get("is_disabled").getAsBoolean()) {
                    counts.put(optionId, counts.containsKey(optionId) ? counts.get(optionId) + 1 : 1);
                    return oi.getAsJsonObject();
                }
            }
        }
        throw new Fail(400, "That choice is not offered with " + itemName + ".");
    }

    void checkLimits(JsonArray offered, Map<String, Integer> counts, String itemName) {
        for (JsonElement id : offered) {
            JsonObject option = s.options.get(id.getAsString());
            int n = counts.containsKey(id.getAsString()) ? counts.get(id.getAsString()) : 0;
            int min = option.get("minimum_selected").getAsInt(), max = option.get("maximum_selected").getAsInt();
            if (n < min) throw new Fail(400, "Please choose " + (min == 1 ? "a " : min + " ") + str(option, "name") + " for " + itemName + ".");
            if (max > 0 && n > max) throw new Fail(400, "Please choose at most " + max + " " + str(option, "name") + " for " + itemName + ".");
        }
    }

    static BigDecimal subtotal(List<MemberRec> members) {
        BigDecimal sum = BigDecimal.ZERO;
        for (MemberRec m : members) for (Line l : m.items.values()) sum = sum.add(l.total);
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * The bill of the payers' items: subtotal and tax from the menu and the restaurant's tax rate, the delivery
     * fee of the area the address lies in, the promo discount worked out again; the tip is the payer's choice.
     */
    Financials bill(OrderRec o, List<MemberRec> payers, NewFinancials claimed, BigDecimal deliveryFee, Account payer) {
        if (claimed == null || claimed.getCreditCard() == null || claimed.getCreditCard().getPaymentToken() == null) {
            throw new Fail(400, "I found the following payment error: no card was given.");
        }
        Card card = null;
        for (Card c : payer.user.getCards()) if (c.getToken().equals(claimed.getCreditCard().getPaymentToken())) card = c;
        if (card == null) throw new Fail(400, "I found the following payment error: this card is not on your account.");
        JsonObject restaurant = s.restaurant(o.restaurantId);
        BigDecimal subtotal = subtotal(payers);
        BigDecimal tax = subtotal.multiply(restaurant.get("tax_rate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
        BigDecimal tip = claimed.getGratuity() == null ? BigDecimal.ZERO : new BigDecimal(claimed.getGratuity().toString()).setScale(2, RoundingMode.HALF_UP);
        if (tip.signum() < 0) throw new Fail(400, "The tip can't be negative.");
        Financials f = new Financials();
        if (claimed.getDiscount() != null && claimed.getDiscount().getPromoCode() != null) {
            Discount discount = new Discount();
            discount.setPromoCode(claimed.getDiscount().getPromoCode());
            discount.setType(claimed.getDiscount().getType());
            discount.setAmount(s.discount(discount.getPromoCode(), subtotal, deliveryFee, restaurant).doubleValue());
            f.setDiscount(discount);
        }
        BigDecimal discount = f.getDiscount() == null ? BigDecimal.ZERO : new BigDecimal(f.getDiscount().getAmount().toString());
        f.setSubtotal(subtotal.doubleValue());
        f.setTax(tax.doubleValue());
        f.setGratuity(tip.doubleValue());
        f.setDeliveryFee(deliveryFee.doubleValue());
        f.setTotal(subtotal.add(tax).add(tip).add(deliveryFee).subtract(discount).max(BigDecimal.ZERO).doubleValue());
        f.setCreditCard(CreditCard.convertCard(card));
        return f;
    }

    // ---------------------------------------------------------------------------------------------
    // Orders as the app reads them
    // ---------------------------------------------------------------------------------------------

    Order order(OrderRec o) {
        JsonObject restaurant = s.restaurant(o.restaurantId);
        Order out = new Order();
        out.setId(o.id);
        out.setIsInProgress(o.canceled == null && o.finished == null);
        Restaurant r = new Restaurant();
        r.setId(o.restaurantId);
        r.setName(str(restaurant, "name"));
        out.setRestaurant(r);
        List<MemberOrder> members = new ArrayList<>();
        for (MemberRec m : o.members.values()) {
            MemberOrder mo = new MemberOrder();
            mo.setId(m.id);
            mo.setName(m.name);
            mo.setIsLeader(m.leader);
            List<OrderItem> items = new ArrayList<>();
            for (Line l : m.items.values()) items.add(l.item);
            mo.setItems(items);
            Financials f = m.leader && o.leaderFinancials != null ? o.leaderFinancials : m.financials;
            if (f != null) {
                MemberSubmission ms = new MemberSubmission();
                ms.setFinancials(f);
                mo.setSubmission(ms);
            }
            members.add(mo);
        }
        out.setMembers(members);
        if (o.groupCode != null) out.setGroup(group(o));
        if (o.submission != null) {
            Submission sub = new Submission();
            sub.setOrderType(o.submission.getOrderType());
            sub.setSubmittedTimestamp(o.submitted);
            sub.setReadyBy(o.submission.getReadyBy());
            sub.setDeliveryAddress(o.submission.getDeliveryAddress());
            out.setSubmission(sub);
            if ("delivery".equals(o.submission.getOrderType()) && o.accepted != null) {
                Delivery d = new Delivery();
                d.setEstimatedDeliveryTimestamp(o.readyAt);
                d.setDeliveredTimestamp(o.finished);
                d.setEventType(o.finished != null ? "delivered" : o.pickedUp != null ? "picked_up" : "accepted");
                out.setDelivery(d);
            }
        }
        if (o.canceled != null) {
            Rejection rejection = new Rejection();
            rejection.setReason(o.cancelReason);
            out.setRejection(rejection);
        }
        return out;
    }

    Group group(OrderRec o) {
        Group g = new Group();
        g.setGroupCode(o.groupCode);
        g.setIsLeaderBuying(Boolean.TRUE.equals(o.group.getIsLeaderBuying()));
        g.setMaxAmountMember(o.group.getMaxAmountMember() == null ? 0 : o.group.getMaxAmountMember());
        g.setMaxAmountOrder(o.group.getMaxAmountOrder() == null ? 0 : o.group.getMaxAmountOrder());
        g.setMaxNumberOfPeople(o.group.getMaxNumberOfPeople() == null ? 0 : o.group.getMaxNumberOfPeople());
        return g;
    }

    OrderRec find(String orderId) {
        OrderRec o = orders.get(orderId);
        if (o == null) throw new Fail(404, "This order could not be found.");
        return o;
    }

    OrderRec byGroupCode(String code) {
        for (OrderRec o : orders.values()) if (o.groupCode != null && o.groupCode.toString().equals(code)) return o;
        throw new Fail(404, "There is no group order with this code.");
    }

    MemberRec member(OrderRec o, String memberId) {
        MemberRec m = o.members.get(memberId);
        if (m == null) throw new Fail(404, NOT_A_MEMBER);
        return m;
    }

    /** The member's items may be changed by the member and by the group's leader. */
    MemberRec editable(Req r, OrderRec o, String memberId) {
        Account a = s.user(r);
        if (!o.members.containsKey(a.user.getId())) throw new Fail(404, NOT_A_MEMBER);
        MemberRec m = member(o, memberId);
        if (!a.user.getId().equals(memberId) && !a.user.getId().equals(o.leaderId)) throw new Fail(403, "You can only change your own items.");
        open(o);
        if (m.financials != null) throw new Fail(400, "Member has already submitted.");
        return m;
    }

    static void open(OrderRec o) {
        if (o.canceled != null) throw new Fail(400, "Order has already been canceled.");
        if (o.submitted != null) throw new Fail(400, "Order has already been submitted.");
    }

    OrderRec leaderOrder(Req r, String orderId) {
        OrderRec o = find(orderId);
        if (!s.user(r).user.getId().equals(o.leaderId)) throw new Fail(403, "Only the person who started the order can do this.");
        return o;
    }

    void addItems(OrderRec o, MemberRec m, List<NewOrderItem> in) {
        List<Line> lines = new ArrayList<>();
        for (NewOrderItem i : in) lines.add(line(o, i));
        for (Line l : lines) m.items.put(l.id, l);
        if (o.group != null) {
            BigDecimal perMember = o.group.getMaxAmountMember() == null ? BigDecimal.ZERO : new BigDecimal(o.group.getMaxAmountMember().toString());
            BigDecimal perOrder = o.group.getMaxAmountOrder() == null ? BigDecimal.ZERO : new BigDecimal(o.group.getMaxAmountOrder().toString());
            String limit = perMember.signum() > 0 && subtotal(Arrays.asList(m)).compareTo(perMember) > 0 ? "This group order has a limit of $" + perMember.setScale(2, RoundingMode.HALF_UP) + " per person."
                    : perOrder.signum() > 0 && subtotal(new ArrayList<>(o.members.values())).compareTo(perOrder) > 0 ? "This group order has a limit of $" + perOrder.setScale(2, RoundingMode.HALF_UP) + "."
                    : null;
            if (limit != null) {
                for (Line l : lines) m.items.remove(l.id);
                throw new Fail(400, limit);
            }
        }
    }

    MemberRec join(OrderRec o, Account a, String name, String email) {
        MemberRec m = o.members.get(a.user.getId());
        if (m != null) return m;
        if (o.group != null && o.group.getMaxNumberOfPeople() != null && o.group.getMaxNumberOfPeople() > 0
                && o.members.size() >= o.group.getMaxNumberOfPeople()) {
            throw new Fail(400, "This group order is full.");
        }
        m = new MemberRec();
        m.id = a.user.getId();
        m.name = name != null ? name : (a.user.getFirstName() + " " + a.user.getLastName()).trim();
        m.email = email != null ? email : a.user.getEmail();
        m.leader = o.members.isEmpty();
        o.members.put(m.id, m);
        return m;
    }

    int newGroupCode() {
        while (true) {
            int code = 100000 + s.random.nextInt(900000);
            boolean used = false;
            for (OrderRec o : orders.values()) used |= o.groupCode != null && o.groupCode == code;
            if (!used) return code;
        }
    }

    void route() {
        s.on("POST", "orders", r -> {
            Account a = s.user(r);
            NewOrder in = r.body(NewOrder.class);
            JsonObject restaurant = s.restaurant(in.getRestaurant() == null ? null : in.getRestaurant().getId());
            if (restaurant.get("is_disabled").getAsBoolean()) throw new Fail(400, str(restaurant, "name") + " is not taking orders.");
            OrderRec o = new OrderRec();
            o.id = s.newId();
            o.restaurantId = str(restaurant, "id");
            o.leaderId = a.user.getId();
            NewMemberOrder own = null;
            if (in.getMembers() != null) for (NewMemberOrder nm : in.getMembers()) if (own == null || a.user.getId().equals(nm.getId())) own = nm;
            MemberRec m = join(o, a, own == null ? null : own.getName(), own == null ? null : own.getEmailAddress());
            if (in.getGroup() != null) {
                o.group = in.getGroup();
                o.groupCode = newGroupCode();
            }
            if (own != null && own.getItems() != null) addItems(o, m, own.getItems());
            orders.put(o.id, o);
            publish(o);
            return order(o);
        });
        s.on("GET", "orders/groups/{}", r -> {
            s.grant(r);
            return order(byGroupCode(r.p(0)));
        });
        s.on("GET", "orders/groups/{}/invitations", r -> {
            s.grant(r);
            OrderRec o = byGroupCode(r.p(0));
            open(o);
            Invitation inv = new Invitation();
            inv.setGroup(group(o));
            Leader leader = new Leader();
            leader.setName(o.members.get(o.leaderId).name);
            inv.setLeader(leader);
            Restaurant restaurant = new Restaurant();
            restaurant.setId(o.restaurantId);
            restaurant.setName(str(s.restaurant(o.restaurantId), "name"));
            inv.setRestaurant(restaurant);
            return inv;
        });
        s.on("POST", "orders/groups/{}/members", r -> {
            Account a = s.user(r);
            OrderRec o = byGroupCode(r.p(0));
            open(o);
            NewMemberOrder in = r.body(NewMemberOrder.class);
            if (in.getId() != null && !in.getId().equals(a.user.getId())) throw new Fail(403, StubServer.NOT_AUTHORIZED);
            boolean joining = !o.members.containsKey(a.user.getId());
            MemberRec m = join(o, a, in.getName(), in.getEmailAddress());
            try {
                if (in.getItems() != null) addItems(o, m, in.getItems());
            } catch (Fail f) {
                // A refused join leaves no member behind.
                if (joining) o.members.remove(m.id);
                throw f;
            }
            publish(o);
            return order(o);
        });
        s.on("DELETE", "orders/groups/{}/members/{}", r -> {
            Account a = s.user(r);
            OrderRec o = byGroupCode(r.p(0));
            MemberRec m = member(o, r.p(1));
            if (!a.user.getId().equals(m.id) && !a.user.getId().equals(o.leaderId)) throw new Fail(403, "You can only leave the order yourself.");
            if (m.leader) throw new Fail(400, "The person who started the order can't leave it; cancel it instead.");
            open(o);
            o.members.remove(m.id);
            remove("lookups/users_to_orders/" + m.id + "/" + o.id);
            remove("user_active_order/" + m.id);
            publish(o);
            return order(o);
        });
        s.on("POST", "orders/{}/groups", r -> {
            OrderRec o = leaderOrder(r, r.p(0));
            open(o);
            o.group = r.body(NewGroup.class);
            if (o.groupCode == null) o.groupCode = newGroupCode();
            publish(o);
            return order(o);
        });
        s.on("GET", "restaurants/{}/settings/pauses/availabilities", r -> {
            s.grant(r);
            JsonObject restaurant = s.restaurant(r.p(0));
            if (restaurant.get("paused").getAsBoolean()) throw new Fail(409, pauseMessage(restaurant), "ispaused");
            return null;
        });
        s.on("POST", "orders/{}/cancellations", r -> {
            OrderRec o = leaderOrder(r, r.p(0));
            if (o.canceled != null) throw new Fail(400, "Order has already been canceled.");
            if (o.finished != null) throw new Fail(400, "Order has already been completed.");
            NewCancellation in = r.body == null || r.body.isEmpty() ? new NewCancellation() : r.body(NewCancellation.class);
            o.canceled = seconds();
            o.cancelReason = in.getReason();
            publish(o);
            return order(o);
        });
        s.on("POST", "orders/{}/submissions", r -> {
            OrderRec o = leaderOrder(r, r.p(0));
            open(o);
            NewSubmission in = r.body(NewSubmission.class);
            NewOrderSubmission sub = in.getOrderSubmission();
            JsonObject restaurant = s.restaurant(o.restaurantId);
            String name = str(restaurant, "name");
            int method = sub == null || sub.getOrderType() == null ? 0
                    : sub.getOrderType().equals("dine_in") ? 1 : sub.getOrderType().equals("carryout") ? 2
                    : sub.getOrderType().equals("delivery") ? 4 : sub.getOrderType().equals("bar") ? 8 : 0;
            if (method == 0) throw new Fail(400, "Please choose how you want to get your order.");
            if (!StubServer.supports(restaurant, method)) throw new Fail(400, name + " doesn't take " + sub.getOrderType().replace('_', ' ') + " orders.");
            if (restaurant.get("paused").getAsBoolean()) throw new Fail(409, pauseMessage(restaurant), "ispaused");
            long when = sub.getReadyBy() != null ? sub.getReadyBy() : seconds();
            if (when < seconds() - 60) throw new Fail(400, "The time you picked has passed.");
            if (!s.restaurantOpen(restaurant, when * 1000L)) throw new Fail(400, name + " is closed at that time.");
            BigDecimal deliveryFee = BigDecimal.ZERO;
            if (method == 4) {
                if (sub.getDeliveryAddress() == null || sub.getDeliveryAddress().getLocation() == null) throw new Fail(400, "Please choose a delivery address.");
                JsonObject area = s.deliveryArea(restaurant, sub.getDeliveryAddress().getLocation().getLat(),
                        sub.getDeliveryAddress().getLocation().getLon(), sub.getReadyBy(), false);
                deliveryFee = area.get("price").getAsBigDecimal();
            }
            boolean leaderPays = o.group == null || Boolean.TRUE.equals(o.group.getIsLeaderBuying());
            List<MemberRec> payers = new ArrayList<>();
            List<String> unpaid = new ArrayList<>();
            for (MemberRec m : o.members.values()) {
                if (leaderPays || m.leader) payers.add(m);
                else if (m.financials == null && !m.items.isEmpty()) unpaid.add(m.name);
            }
            if (!unpaid.isEmpty()) throw new Fail(400, "These members haven't paid for their items yet: " + String.join(", ", unpaid) + ".");
            if (subtotal(new ArrayList<>(o.members.values())).signum() == 0) throw new Fail(400, "Your order is empty.");
            if (in.getLeaderSubmission() == null) throw new Fail(400, "I found the following payment error: no card was given.");
            o.leaderFinancials = bill(o, payers, in.getLeaderSubmission().getFinancials(), deliveryFee, s.user(r));
            o.submission = sub;
            o.submitted = seconds();
            publish(o);
            restaurantSide.schedule(() -> accept(o), Long.getLong("alvero.stub.accept.seconds", 10), TimeUnit.SECONDS);
            return order(o);
        });
        s.on("GET", "users/{}/orders", r -> {
            s.self(r, r.p(0));
            List<Order> list = new ArrayList<>();
            for (OrderRec o : orders.values()) if (o.members.containsKey(r.p(0))) list.add(0, order(o));
            int offset = r.q("offset") == null ? 0 : Integer.parseInt(r.q("offset"));
            r.ex.getResponseHeaders().set("X-Total-Count", String.valueOf(list.size()));
            return StubServer.page(list, offset, r.q("quantity") == null ? list.size() : Integer.parseInt(r.q("quantity")));
        });

        s.on("POST", "orders/{}/members/{}/items", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            List<NewOrderItem> in = StubServer.gson.fromJson(r.body, new TypeToken<List<NewOrderItem>>() { }.getType());
            if (in == null || in.isEmpty()) throw new Fail(400, "No items were sent.");
            addItems(o, m, in);
            publish(o);
            return order(o);
        });
        s.on("PUT", "orders/{}/members/{}/items/{}", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            Line old = m.items.get(r.p(2));
            if (old == null) throw new Fail(404, "This item is not in the order.");
            Line line = line(o, r.body(NewOrderItem.class));
            line.id = old.id;
            m.items.put(old.id, line);
            publish(o);
            return order(o);
        });
        s.on("DELETE", "orders/{}/members/{}/items/{}", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            if (m.items.remove(r.p(2)) == null) throw new Fail(404, "This item is not in the order.");
            publish(o);
            return null;
        });
        s.on("DELETE", "orders/{}/members/{}/items", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            MultiItemDeleteBody in = r.body(MultiItemDeleteBody.class);
            if (in.getMemberItemIdList() != null) for (String id : in.getMemberItemIdList()) m.items.remove(id);
            publish(o);
            return order(o);
        });
        s.on("PUT", "orders/{}/members/{}/payment-tokens", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            PaymentTokenBody in = r.body(PaymentTokenBody.class);
            NewFinancials check = new NewFinancials();
            check.setCreditCard(in.getCreditCard());
            m.card = bill(o, new ArrayList<MemberRec>(), check, BigDecimal.ZERO, s.accounts.get(m.id)).getCreditCard();
            publish(o);
            return order(o);
        });
        s.on("POST", "orders/{}/members/{}/submissions", r -> {
            OrderRec o = find(r.p(0));
            MemberRec m = editable(r, o, r.p(1));
            if (!s.user(r).user.getId().equals(m.id)) throw new Fail(403, "Only the member can pay for their items.");
            if (o.group == null) throw new Fail(400, "The person who started the order is paying for it.");
            if (m.items.isEmpty()) throw new Fail(400, "You have no items in this order.");
            NewMemberSubmission in = r.body(NewMemberSubmission.class);
            if (Boolean.TRUE.equals(o.group.getIsLeaderBuying())) {
                // The leader pays for everyone: the member only says their items are ready, with a number to reach
                // them; their part (items and tax, no card) goes on the leader's bill.
                if (in.getContactNumber() == null || in.getContactNumber().replaceAll("[^0-9]", "").length() < 10) {
                    throw new Fail(400, "Please enter a valid phone number.");
                }
                BigDecimal subtotal = subtotal(Arrays.asList(m));
                BigDecimal tax = subtotal.multiply(s.restaurant(o.restaurantId).get("tax_rate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
                m.financials = new Financials();
                m.financials.setSubtotal(subtotal.doubleValue());
                m.financials.setTax(tax.doubleValue());
                m.financials.setTotal(subtotal.add(tax).doubleValue());
            } else {
                m.financials = bill(o, Arrays.asList(m), in.getFinancials(), BigDecimal.ZERO, s.accounts.get(m.id));
            }
            publish(o);
            return order(o);
        });
        s.on("POST", "orders/{}/members/{}/receipts", r -> {
            OrderRec o = find(r.p(0));
            if (!o.members.containsKey(s.user(r).user.getId())) throw new Fail(404, NOT_A_MEMBER);
            member(o, r.p(1));
            if (o.submitted == null) throw new Fail(400, "This order has not been submitted yet.");
            SendReceiptSubmission in = r.body(SendReceiptSubmission.class);
            if (in.getUsers() == null || in.getUsers().isEmpty()) throw new Fail(400, "Please add someone to send the receipt to.");
            for (int i = 0; i < in.getUsers().size(); i++) {
                String address = in.getUsers().get(i).getAddress();
                if (address == null || !address.contains("@")) throw new Fail(400, "Please enter a valid email address.");
                o.receipts.add(address);
            }
            return null;
        });
    }

    static String pauseMessage(JsonObject restaurant) {
        return restaurant.has("pause_message") ? str(restaurant, "pause_message") : str(restaurant, "name") + " is not taking orders right now.";
    }

    // ---------------------------------------------------------------------------------------------
    // The restaurant's side: accepting and finishing a submitted order
    // ---------------------------------------------------------------------------------------------

    void accept(OrderRec o) {
        synchronized (s) {
            if (o.canceled != null || o.accepted != null) return;
            o.accepted = seconds();
            boolean delivery = "delivery".equals(o.submission.getOrderType());
            long ready = Math.max(o.submission.getReadyBy() == null ? 0 : o.submission.getReadyBy(), o.accepted + (delivery ? 40 : 20) * 60);
            o.readyAt = ready;
            publish(o);
            if (delivery) restaurantSide.schedule(() -> step(o, true), ready - 15 * 60 - seconds(), TimeUnit.SECONDS);
            restaurantSide.schedule(() -> step(o, false), ready - seconds(), TimeUnit.SECONDS);
        }
    }

    void step(OrderRec o, boolean pickUp) {
        synchronized (s) {
            if (o.canceled != null || o.finished != null) return;
            if (pickUp) o.pickedUp = seconds();
            else o.finished = seconds();
            publish(o);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Firebase: where the app reads order and group state
    // ---------------------------------------------------------------------------------------------

    /** The stand-in Auth accepts the user id itself as a custom token. */
    String customToken(String uid) {
        return uid;
    }

    static void write(String path, Object value) {
        FirebaseDatabase.writeAsBackend(System.getProperty("alvero.firebase.url", "http://127.0.0.1/") + path, value);
    }

    static void remove(String path) {
        write(path, null);
    }

    void publishPauses() {
        for (JsonObject r : s.restaurants.values()) {
            FirebaseRestaurantPaused paused = new FirebaseRestaurantPaused();
            paused.setIs_paused(r.get("paused").getAsBoolean());
            paused.setMessage(r.get("paused").getAsBoolean() ? pauseMessage(r) : null);
            write("restaurant_settings/" + str(r, "id") + "/pauses", paused);
        }
    }

    void publish(OrderRec o) {
        boolean active = o.canceled == null && o.finished == null;
        for (MemberRec m : o.members.values()) {
            FirebaseActiveOrderLookup lookup = new FirebaseActiveOrderLookup();
            lookup.setOrder_id(o.id);
            lookup.setRestaurant_id(o.restaurantId);
            lookup.setUser_id(m.id);
            lookup.setStatus(o.submitted == null ? "in_progress" : "pending_acceptance");
            boolean keep = active && o.accepted == null;
            write("lookups/users_to_orders/" + m.id + "/" + o.id, keep ? lookup : null);
            write("user_active_order/" + m.id, keep && o.submitted == null ? lookup : null);
        }
        write("restaurant_orders/" + o.restaurantId + "/" + o.id, o.canceled == null ? firebaseOrder(o) : null);
        if (o.submitted != null) write("order_statuses/" + o.id, status(o));
    }

    FirebaseOrder firebaseOrder(OrderRec o) {
        JsonObject restaurant = s.restaurant(o.restaurantId);
        FirebaseOrder fo = new FirebaseOrder();
        fo.setId(o.id);
        FirebaseRestaurant fr = new FirebaseRestaurant();
        fr.setId(o.restaurantId);
        fr.setName(str(restaurant, "name"));
        fr.setTax_rate(restaurant.get("tax_rate").getAsDouble());
        fo.setRestaurant(fr);
        if (o.groupCode != null) {
            Group g = group(o);
            FirebaseGroup fg = new FirebaseGroup();
            fg.setGroup_code(g.getGroupCode());
            fg.setIs_leader_buying(g.getIsLeaderBuying());
            fg.setMax_amount_member(g.getMaxAmountMember());
            fg.setMax_amount_order(g.getMaxAmountOrder());
            fg.setMax_number_of_people(g.getMaxNumberOfPeople());
            fo.setGroup(fg);
        }
        Map<String, FirebaseMemberOrder> members = new LinkedHashMap<>();
        for (MemberRec m : o.members.values()) {
            FirebaseMemberOrder fm = new FirebaseMemberOrder();
            fm.setId(m.id);
            fm.setName(m.name);
            fm.setIs_leader(m.leader);
            Map<String, FirebaseOrderItem> items = new LinkedHashMap<>();
            for (Line l : m.items.values()) items.put(l.id, firebaseItem(o, l));
            fm.setItems(items);
            Financials f = m.leader && o.leaderFinancials != null ? o.leaderFinancials : m.financials;
            if (f != null) {
                FirebaseMemberSubmission fs = new FirebaseMemberSubmission();
                fs.setFinancials(firebaseFinancials(f));
                fm.setSubmission(fs);
            }
            members.put(m.id, fm);
        }
        fo.setMembers(members);
        if (o.submission != null) {
            FirebaseOrderSubmission fs = new FirebaseOrderSubmission();
            fs.setOrder_type(o.submission.getOrderType());
            fs.setReady_by(o.submission.getReadyBy());
            fs.setSubmitted_timestamp(o.submitted);
            if (o.submission.getDeliveryAddress() != null) {
                FirebaseAddress fa = new FirebaseAddress();
                fa.setLine_1(o.submission.getDeliveryAddress().getLine1());
                fa.setLine_2(o.submission.getDeliveryAddress().getLine2());
                fa.setCity(o.submission.getDeliveryAddress().getCity());
                fa.setState(o.submission.getDeliveryAddress().getState());
                fa.setZip(o.submission.getDeliveryAddress().getZip());
                fs.setDelivery_address(fa);
            }
            fo.setSubmission(fs);
        }
        return fo;
    }

    FirebaseOrderItem firebaseItem(OrderRec o, Line l) {
        FirebaseOrderItem fi = new FirebaseOrderItem();
        fi.setId(l.id);
        fi.setMember_item_id(l.id);
        fi.setRestaurant_id(o.restaurantId);
        fi.setMenu_item_id(l.item.getMenuItemId());
        fi.setName(l.item.getName());
        fi.setPrice(l.item.getPrice());
        fi.setSpecial_instructions(l.item.getSpecialInstructions());
        fi.setIs_alcoholic(l.alcoholic);
        fi.setLead_time(l.leadTime);
        List<FirebaseOrderItemModiferItem> mods = new ArrayList<>();
        for (OrderItemModifierItem m : l.item.getModifierItems()) {
            FirebaseOrderItemModiferItem fm = new FirebaseOrderItemModiferItem();
            fm.setId(m.getId());
            fm.setMenu_modifier_id(m.getMenuModifierId());
            fm.setMenu_modifier_item_id(m.getMenuModifierItemId());
            fm.setName(m.getName());
            fm.setPrice(m.getPrice());
            List<FirebaseOrderItemSubmodiferItem> subs = new ArrayList<>();
            for (OrderItemSubmodifierItem sm : m.getModifierItems()) {
                FirebaseOrderItemSubmodiferItem fs = new FirebaseOrderItemSubmodiferItem();
                fs.setId(sm.getId());
                fs.setMenu_modifier_id(sm.getMenuModifierId());
                fs.setMenu_modifier_item_id(sm.getMenuModifierItemId());
                fs.setName(sm.getName());
                fs.setPrice(sm.getPrice());
                subs.add(fs);
            }
            fm.setModifier_items(subs);
            mods.add(fm);
        }
        fi.setModifier_items(mods);
        return fi;
    }

    static FirebaseFinancials firebaseFinancials(Financials f) {
        FirebaseFinancials ff = new FirebaseFinancials();
        ff.setSubtotal(f.getSubtotal());
        ff.setTax(f.getTax());
        ff.setGratuity(f.getGratuity());
        ff.setDelivery_fee(f.getDeliveryFee());
        ff.setTotal(f.getTotal());
        if (f.getDiscount() != null) {
            FirebaseDiscount fd = new FirebaseDiscount();
            fd.setAmount(f.getDiscount().getAmount());
            ff.setDiscount(fd);
        }
        if (f.getCreditCard() != null) {
            FirebaseCreditCard fc = new FirebaseCreditCard();
            fc.setPayment_token(f.getCreditCard().getPaymentToken());
            ff.setCredit_card(fc);
        }
        return ff;
    }

    FirebaseOrderStatus status(OrderRec o) {
        FirebaseOrderStatus st = new FirebaseOrderStatus();
        st.setOrder_id(o.id);
        st.setOrder_type(o.submission.getOrderType());
        st.setSubmitted_timestamp(o.submitted);
        st.setReady_by(o.submission.getReadyBy());
        st.setAccepted_timestamp(o.accepted);
        st.setRejected_timestamp(o.canceled);
        if ("delivery".equals(o.submission.getOrderType()) && (o.accepted != null || o.canceled != null)) {
            FirebaseDelivery d = new FirebaseDelivery();
            d.setEvent_type(o.canceled != null ? "cancellation" : o.finished != null ? "delivered" : o.pickedUp != null ? "picked_up" : "accepted");
            d.setEstimated_delivery_timestamp(o.readyAt);
            d.setPicked_up_timestamp(o.pickedUp);
            d.setDelivered_timestamp(o.finished);
            if (o.pickedUp != null) {
                FirebaseDriver driver = new FirebaseDriver();
                driver.setFirst_name("Sam");
                d.setDriver(driver);
            }
            st.setDelivery(d);
        } else if (o.accepted != null) {
            FirebaseCarryout c = new FirebaseCarryout();
            c.setReady_for_pickup_timestamp(o.readyAt);
            st.setCarryout(c);
            st.setIs_ready_for_pickup(o.finished != null);
        }
        return st;
    }
}
