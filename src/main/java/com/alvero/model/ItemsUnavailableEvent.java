/*
 * Event carrying what may be done with an order whose items became unavailable, and whether the
 * receiver is the leader.
 */
package com.alvero.model;

public class ItemsUnavailableEvent {

    public final OrderOptions mOrderOptions;
    public final boolean mIsLeader;

    public enum OrderOptions {
        MUST_DELETE,
        CAN_REMOVE_ITEMS
    }

    public ItemsUnavailableEvent (final OrderOptions activity, final boolean isLeader) {
        mOrderOptions = activity;
        mIsLeader = isLeader;
    }

}
