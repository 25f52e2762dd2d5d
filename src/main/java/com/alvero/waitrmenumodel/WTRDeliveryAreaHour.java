/*
 * Stores a delivery-area availability window for one restaurant. It keeps the day, times,
 * description and price that WTRAvailabilityHour reads through its abstract accessors, plus a key,
 * disabled flag, timestamp and name. The session and DAO references are transient, so serializing
 * the object leaves them out. The time logic, parsing and formatting all come from the base class.
 */
package com.alvero.waitrmenumodel;

import com.google.common.base.Objects;

public class WTRDeliveryAreaHour extends WTRAvailabilityHour {

    /**
     * These fields have no initializers, so values set by the base-class constructors, which run
     * before this class's fields are set up, are kept.
     */
    Long id;
    boolean disabled;
    java.util.Date lastUpdated;
    String name;
    long restaurantId;
    int dayOfWeek;
    int endTime;
    String description;
    String price;
    int startTime;

    /** Session this entity is attached to. */
    transient RestaurantMenuDaoSession session;

    /** DAO of this entity's session. */
    transient WTRDeliveryAreaHourDao dao;

    public WTRDeliveryAreaHour() {}

    /**
     * Stores every argument as given; unlike the base-class constructors it neither parses times
     * nor moves an end past midnight.
     */
    public WTRDeliveryAreaHour(Long id, boolean disabled, java.util.Date lastUpdated, String name, long restaurantId, int dayOfWeek, int endTime, String description, String price, int startTime) {
        this.id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.restaurantId = restaurantId;
        this.dayOfWeek = dayOfWeek;
        this.endTime = endTime;
        this.description = description;
        this.price = price;
        this.startTime = startTime;
    }

    /**
     * Stores the timestamp in lastUpdated, which the base-class constructors set from NtpClock.
     */
    @Override
    public final void setUpdated(java.util.Date timestamp)
    {
        lastUpdated = timestamp;
    }

    @Override
    public final int getDayOfWeek()
    {
        return dayOfWeek;
    }

    @Override
    public final void setDayOfWeek(int dayOfWeek)
    {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public final int getEndTime()
    {
        return endTime;
    }

    @Override
    public final void setEndTime(int endTime)
    {
        this.endTime = endTime;
    }

    @Override
    public final String getDescription()
    {
        return description;
    }

    @Override
    public final void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public final String getPrice()
    {
        return price;
    }

    @Override
    public final void setPrice(String price)
    {
        this.price = price;
    }

    @Override
    public final int getStartTime()
    {
        return startTime;
    }

    @Override
    public final void setStartTime(int startTime)
    {
        this.startTime = startTime;
    }

    /**
     * Equal only to an object of exactly this class with the same restaurantId and dayOfWeek;
     * times, price and description are ignored. Objects.equal boxes the primitives and compares
     * them with equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final WTRDeliveryAreaHour that = (WTRDeliveryAreaHour) o;
        return Objects.equal(restaurantId, that.restaurantId) &&
                Objects.equal(dayOfWeek, that.dayOfWeek);
    }
}
