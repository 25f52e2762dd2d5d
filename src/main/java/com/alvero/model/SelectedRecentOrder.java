/*
 * Process-wide singleton holding one chosen recent order, so one screen can pass it to another
 * through getInstance; it is null until set.
 */
package com.alvero.model;

public class SelectedRecentOrder {

    private RecentOrder mSelectedRecentOrder;
    private static SelectedRecentOrder sInstance;

    public static SelectedRecentOrder getInstance() {
        synchronized (SelectedRecentOrder.class) {
            if (sInstance == null) {
                sInstance = new SelectedRecentOrder();
            }
            return sInstance;
        }
    }

    public void setSelectedRecentOrder(RecentOrder recentOrder) {
        mSelectedRecentOrder = recentOrder;
    }

    public RecentOrder getSelectedRecentOrder() {
        return mSelectedRecentOrder;
    }

}
