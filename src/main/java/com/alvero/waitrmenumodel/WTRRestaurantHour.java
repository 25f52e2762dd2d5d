/*
 * Holds one opening-hours period of a restaurant as a greenDAO entity of the WTRRESTAURANT_HOUR
 * table, and implements the accessors declared by WTRAvailabilityHour over its own fields.
 * WTRRestaurantHourDao.readEntity builds rows through the ten-argument constructor, while JSON and
 * HourPeriod input go through the superclass constructors. The DAO reads and writes the
 * package-private fields directly and sets daoSession and myDao when it attaches the entity.
 */
package com.alvero.waitrmenumodel;

import com.alvero.model.searchModels.HourPeriod;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "WTRRESTAURANT_HOUR".
 */
public class WTRRestaurantHour extends WTRAvailabilityHour implements Serializable {

    /**
     * Id of the owning restaurant. It is stored in the indexed RESTAURANT_ID column and matched by
     * WTRRestaurantHourDao.queryByRestaurantId.
     */
    public long restaurantId;
    boolean disabled;
    /**
     * Must be non-null before the hour is stored, because WTRRestaurantHourDao.bindValues calls
     * getTime on it.
     */
    Date lastUpdated;
    String name;

    /**
     * Start and end are held in seconds, and getStartTime and getEndTime return them unchanged.
     */
    public int startTimeInSeconds;

    int endTimeInSeconds;
    String hourDescription;

    public int dayOfWeek;

    /**
     * Must be non-null before storing: the PRICE column is NOT NULL, and bindValues binds it with
     * bindString, which rejects null.
     */
    String price;

    /**
     * Null until the row is inserted. The table's AUTOINCREMENT key then fills it through
     * updateKeyAfterInsert.
     */
    Long id;
    @Override
    public final int getDayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public final void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * transient keeps these session links out of Java serialization;
     * WTRRestaurantHourDao.attachEntity sets them.
     */
    transient RestaurantMenuDaoSession daoSession;
    transient WTRRestaurantHourDao myDao;

    public Long restaurantResolvedKey;

    public WTRRestaurant restaurant;


    public WTRRestaurantHour() {
    }

    /**
     * Parameter order follows the table columns rather than the field order.
     * WTRRestaurantHourDao.readEntity(Cursor, int) passes its arguments in this order.
     */
    public WTRRestaurantHour(Long id, boolean disabled, Date lastUpdated, String name, long restaurantId, int dayOfWeek, int endTimeInSeconds, String hourDescription, String price, int startTimeInSeconds) {
        this.id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.restaurantId = restaurantId;
        this.dayOfWeek = dayOfWeek;
        this.endTimeInSeconds = endTimeInSeconds;
        this.hourDescription = hourDescription;
        this.price = price;
        this.startTimeInSeconds = startTimeInSeconds;
    }

    @Override
    public final void setUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public final int getStartTime() {
        return startTimeInSeconds;
    }

    @Override
    public final void setStartTime(int startTime) {
        this.startTimeInSeconds = startTime;
    }

    @Override
    public final int getEndTime() {
        return endTimeInSeconds;
    }

    @Override
    public final void setEndTime(int endTime) {
        this.endTimeInSeconds = endTime;
    }

    @Override
    public final String getDescription() {
        return hourDescription;
    }

    @Override
    public final void setDescription(String description) {
        this.hourDescription = description;
    }

    @Override
    public final String getPrice() {
        return price;
    }

    @Override
    public final void setPrice(String price) {
        this.price = price;
    }

    public WTRRestaurantHour(JSONObject json, int daysOfOperartionBeforeRestaurantOpens) throws JSONException {
        super(json, daysOfOperartionBeforeRestaurantOpens);
    }

    public WTRRestaurantHour(HourPeriod period, int daysOfOperatioBeforeRestaurantOpens) throws JSONException {
        super(period, daysOfOperatioBeforeRestaurantOpens);
    }

}
