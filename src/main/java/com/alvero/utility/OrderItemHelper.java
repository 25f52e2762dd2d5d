package com.alvero.utility;

import com.alvero.model.ordermodels.MemberOrder;
import com.alvero.model.ordermodels.OrderItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Sums up the items of an order's member orders for the analytics events. The arrays line up:
 * entry i of the quantities and prices belongs to entry i of getUniqueMenuItemIds.
 */
public final class OrderItemHelper {

  /**
   * One entry is returned bare, any other count as a JSON-style array: ["57","58"].
   */
  public static String formatStringList(List<String> items) {
    if (items.size() == 1) {
      return items.get(0);
    }
    String list = "[";
    for (int i = 0; i < items.size(); i++) {
      list += "\"" + items.get(i) + "\"";
      if (i < items.size() - 1) {
        list += ",";
      }
    }
    return list + "]";
  }

  /**
   * Each menu item id once, in the order first ordered.
   */
  public static String[] getUniqueMenuItemIds(List<MemberOrder> memberOrders) {
    Set<String> ids = new LinkedHashSet<>();
    for (OrderItem orderItem : allItems(memberOrders)) {
      ids.add(orderItem.getMenuItemId());
    }
    return ids.toArray(new String[ids.size()]);
  }

  /**
   * How many times each unique menu item id was ordered across all members.
   */
  public static int[] countMenuItemQuantities(List<MemberOrder> memberOrders) {
    List<String> ids = Arrays.asList(getUniqueMenuItemIds(memberOrders));
    int[] quantities = new int[ids.size()];
    for (OrderItem orderItem : allItems(memberOrders)) {
      quantities[ids.indexOf(orderItem.getMenuItemId())]++;
    }
    return quantities;
  }

  /**
   * The price of each unique menu item id, taken from its first ordered item.
   */
  public static double[] getMenuItemPrices(List<MemberOrder> memberOrders) {
    List<String> ids = Arrays.asList(getUniqueMenuItemIds(memberOrders));
    double[] prices = new double[ids.size()];
    List<String> priced = new ArrayList<>();
    for (OrderItem orderItem : allItems(memberOrders)) {
      if (!priced.contains(orderItem.getMenuItemId())) {
        priced.add(orderItem.getMenuItemId());
        prices[ids.indexOf(orderItem.getMenuItemId())] = orderItem.getPrice();
      }
    }
    return prices;
  }

  private static List<OrderItem> allItems(List<MemberOrder> memberOrders) {
    List<OrderItem> items = new ArrayList<>();
    for (MemberOrder memberOrder : memberOrders) {
      items.addAll(memberOrder.getItems());
    }
    return items;
  }
}
