/*
 * Holds one time window for an option item: a day of week, start and end times in seconds, a
 * description and a price, plus an id, a disabled flag, an update date and a name.
 * WTROptionItemHourDao builds instances through the ten-argument constructor, and the JSON
 * constructor hands all parsing to WTRAvailabilityHour. The getters and setters override the
 * superclass and are final. The transient session and DAO fields stay empty until the DAO's
 * attachEntity fills them.
 */
package com.alvero.waitrmenumodel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WTROptionItemHour extends WTRAvailabilityHour {
    public WTROptionItemHour() {

    }

    /**
     * The argument order matches the cursor column order that WTROptionItemHourDao.readEntity
     * uses. A null id marks a row that has not been saved yet.
     */
    public WTROptionItemHour(Long id, boolean disabled, Date lastUpdated, String name, long optionItemId, int dayOfWeek, int endTimeInSeconds, String hourDescription, String price, int startTimeInSeconds) {
        this.id = id;
        this.disabled = disabled;
        this.lastUpdated = lastUpdated;
        this.name = name;
        this.optionItemId = optionItemId;
        this.dayOfWeek = dayOfWeek;
        this.endTimeInSeconds = endTimeInSeconds;
        this.hourDescription = hourDescription;
        this.price = price;
        this.startTimeInSeconds = startTimeInSeconds;
    }

    /**
     * The body adds nothing to the WTRAvailabilityHour constructor, which does all the reading of
     * json.
     */
    public WTROptionItemHour(JSONObject json, int i) throws JSONException {
        super(json, i);
    }

    /**
     * WTROptionItemHourDao.bindValues calls getTime on lastUpdated, so it must be non-null before
     * the entity is saved.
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

    @Override
    public final int getStartTime() {
        return startTimeInSeconds;
    }

    @Override
    public final void setStartTime(int startTimeInSeconds) {
        this.startTimeInSeconds = startTimeInSeconds;
    }

    Long id;
    boolean disabled;
    Date lastUpdated;
    String name;
    /**
     * Written to OPTION_ITEM_ID, the column that WTROptionItemHourDao.loadByOptionItemId filters
     * on.
     */
    public long optionItemId;
    int dayOfWeek;
    int endTimeInSeconds;
    String hourDescription;
    /**
     * Bound without a null check into a NOT NULL column, so it must be set before insert.
     */
    String price;
    int startTimeInSeconds;

    public WTROptionItem optionItem;
    public Long optionItemResolvedKey;
    /**
     * Set by WTROptionItemHourDao.attachEntity, and transient so Java serialization skips them.
     */
    transient RestaurantMenuDaoSession daoSession;
    transient WTROptionItemHourDao myDao;
}
