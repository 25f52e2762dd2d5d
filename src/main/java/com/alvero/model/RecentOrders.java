/*
 * Process-wide singleton holding a list of recent orders with no duplicates, judged by
 * RecentOrder.equals; getInstance creates it lazily under a class lock.
 */
package com.alvero.model;

import java.util.ArrayList;
import java.util.List;

public class RecentOrders {
    private List<RecentOrder> mRecentOrders = new ArrayList<>();
    private static RecentOrders sInstance;

    public static RecentOrders getInstance() {
        synchronized (RecentOrders.class) {
            if (sInstance == null) {
                sInstance = new RecentOrders();
            }
            return sInstance;
        }
    }

    /**
     * Package-private, so code in this package can still create instances separate from the shared
     * one.
     */
    RecentOrders() {

    }

    public void addRecentOrder(RecentOrder recentOrder) {
        if (!mRecentOrders.contains(recentOrder)) {
            mRecentOrders.add(recentOrder);
        }
    }

    public void removeRecentOrder(RecentOrder recentOrder) {
        if (mRecentOrders.contains(recentOrder)) {
            mRecentOrders.remove(recentOrder);
        }
    }

    public List<RecentOrder> getList() {
        // Returns the live list, so changes made through it skip the duplicate check in
        // addRecentOrder.
        return mRecentOrders;
    }

}
