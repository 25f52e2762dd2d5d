/*
 * Holds one availability slot of a menu as a WTRAvailabilityHour. It carries a day of the week,
 * start and end times in seconds, a description, a price, the owning menu's id and the row fields
 * for id, disabled flag and timestamp. The overridden accessors read and write these fields
 * directly. The field-by-field constructor takes values in the order the fields are declared, and
 * the JSON constructor leaves parsing to WTRAvailabilityHour. daoSession and dao are transient, so
 * they are not kept when an instance is serialized.
 */
package com.alvero.waitrmenumodel;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Availability hour of a WTRMenu.
 */
public class WTRMenuHour extends WTRAvailabilityHour implements Serializable {

    /**
     * These fields have the same layout as WTRMenuGroupHour, apart from menuId. They
     * are package-private for direct access within this package.
     */
    Long _id;
    boolean disabled;
    Date lastUpdated;
    String name;
    public long menuId;
    public int dayOfWeek;
    int endTimeInSeconds;
    String hourDescription;
    String price;
    public int startTimeInSeconds;

    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;

    /** Used for active entity operations. */
    transient WTRMenuHourDao dao;

    public WTRMenu menu;
    public Long menuResolvedKey;

    public WTRMenuHour() {
    }

    /**
     * The id parameter goes into _id; the other arguments map one to one onto the fields of the
     * same names.
     */
    public WTRMenuHour(Long id, boolean disabled, Date lastUpdated, String name, long menuId, int dayOfWeek, int endTimeInSeconds, String hourDescription, String price, int startTimeInSeconds) {
        this._id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.menuId = menuId;
        this.dayOfWeek = dayOfWeek;
        this.endTimeInSeconds = endTimeInSeconds;
        this.hourDescription = hourDescription;
        this.price = price;
        this.startTimeInSeconds = startTimeInSeconds;
    }

    /**
     * Nothing here assigns the fields of this class directly; any values come through the
     * WTRAvailabilityHour constructor.
     */
    public WTRMenuHour(JSONObject jsonObject, int dayOfWeek) throws JSONException {
        super(jsonObject, dayOfWeek);
    }

    /**
     * Only lastUpdated changes; the other bookkeeping fields are left as they are.
     */
    @Override
    public final void setUpdated(Date updated) {
        this.lastUpdated = updated;
    }

    @Override
    public final int getDayOfWeek() {
        return dayOfWeek;
    }

    @Override
    public final void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    @Override
    public final int getEndTime() {
        return endTimeInSeconds;
    }

    @Override
    public final void setEndTime(int endTimeInSeconds) {
        this.endTimeInSeconds = endTimeInSeconds;
    }

    @Override
    public final String getDescription() {
        return hourDescription;
    }

    @Override
    public final void setDescription(String hourDescription) {
        this.hourDescription = hourDescription;
    }

    @Override
    public final String getPrice() {
        return price;
    }

    @Override
    public final void setPrice(String price) {
        this.price = price;
    }

    @Override
    public final int getStartTime() {
        return startTimeInSeconds;
    }

    @Override
    public final void setStartTime(int startTimeInSeconds) {
        this.startTimeInSeconds = startTimeInSeconds;
    }

}
