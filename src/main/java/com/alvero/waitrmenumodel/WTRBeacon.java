/*
 * Holds one WTRBEACON row: the key, disabled flag, last-update time, name, owning restaurant id
 * and the major and minor numbers. WTRBeaconDao reads and writes these package-private fields
 * directly and sets the transient session and dao on attach.
 */
package com.alvero.waitrmenumodel;

import java.io.Serializable;

/**
 * Entity mapped to table "WTRBEACON".
 */
public class WTRBeacon extends DatedEntity implements Serializable {

    long id;
    boolean disabled;
    java.util.Date lastUpdated;
    String name;
    long restaurantId;
    int major;
    int minor;

    /** Session this entity is attached to. */
    transient RestaurantMenuDaoSession session;

    /** DAO of this entity's session. */
    transient WTRBeaconDao dao;

    public WTRBeacon() {}

    public WTRBeacon(long id, boolean disabled, java.util.Date lastUpdated, String name, long restaurantId, int major, int minor) {
        this.id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.restaurantId = restaurantId;
        this.major = major;
        this.minor = minor;
    }

    /**
     * bindValues calls getTime on lastUpdated, so this timestamp must be set before the entity is
     * saved.
     */
    @Override
    public final void setUpdated(java.util.Date timestamp)
    {
        lastUpdated = timestamp;
    }
}
