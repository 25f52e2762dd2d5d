/*
 * Holds one availability slot of a menu group as a WTRAvailabilityHour: a day of the week, start
 * and end times in seconds, a description and a price. It also holds the row id, disabled flag,
 * timestamp and owning group id that WTRMenuGroupHourDao stores. The overridden accessors read and
 * write these fields directly, and the field-by-field constructor takes them in the same order as
 * the table's columns.
 */
package com.alvero.waitrmenumodel;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table "WTRMENU_GROUP_HOUR".
 */
public class WTRMenuGroupHour extends WTRAvailabilityHour implements Serializable {

    /**
     * Nullable so that a new slot can be inserted without an id; the DAO then leaves _id unbound
     * and writes the generated row id back here.
     */
    Long id;
    boolean disabled;
    Date lastUpdated;
    String name;
    /**
     * Links the slot to its group; WTRMenuGroupHourDao.findByMenuGroupId matches rows on this
     * value.
     */
    public long menuGroupId;
    public int dayOfWeek;
    int endTimeInSeconds;
    String hourDescription;
    /**
     * Must be non-null when saved, because the DAO binds it with no null check into a NOT NULL
     * column.
     */
    String price;
    public int startTimeInSeconds;

    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;

    /** Used for active entity operations. */
    transient WTRMenuGroupHourDao dao;

    public WTRMenuGroup menuGroup;
    public Long menuGroupResolvedKey;

    public WTRMenuGroupHour() {
    }

    /**
     * Argument order matches the cursor columns read in WTRMenuGroupHourDao.readEntity, 0 to 9.
     */
    public WTRMenuGroupHour(Long id, boolean disabled, Date lastUpdated, String name, long menuGroupId, int dayOfWeek, int endTimeInSeconds, String hourDescription, String price, int startTimeInSeconds) {
        this.id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.menuGroupId = menuGroupId;
        this.dayOfWeek = dayOfWeek;
        this.endTimeInSeconds = endTimeInSeconds;
        this.hourDescription = hourDescription;
        this.price = price;
        this.startTimeInSeconds = startTimeInSeconds;
    }

    /**
     * Nothing in this constructor assigns the fields above directly; the parsing is done by the
     * WTRAvailabilityHour constructor.
     */
    public WTRMenuGroupHour(JSONObject jsonObject, int dayOfWeek) throws JSONException {
        super(jsonObject, dayOfWeek);
    }

    /**
     * The DAO turns lastUpdated into milliseconds when saving and throws on null, so a non-null
     * Date has to be set before a new slot is stored.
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
