/*
 * An entity holding one row of WTRMENU_ITEM_HOUR. Its overridden WTRAvailabilityHour accessors
 * read and write the fields directly. WTRMenuItemHourDao.readEntity calls the ten-argument
 * constructor with cursor values in column order. The JSON constructor passes its input to the
 * WTRAvailabilityHour constructor and sets nothing itself.
 */
package com.alvero.waitrmenumodel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table WTRMENU_ITEM_HOUR.
 */
public class WTRMenuItemHour extends WTRAvailabilityHour {

	/**
	 * Boxed so it can be null: a null key lets SQLite assign one on insert, and
	 * updateKeyAfterInsert then fills it.
	 */
	Long _id;
	boolean disabled;
	/**
	 * Must be non-null before saving, since the DAO calls getTime on it.
	 */
	Date lastUpdated;
	String name;
	/**
	 * Matched by WTRMenuItemHourDao.getHoursByMenuItemId and stored in MENU_ITEM_ID.
	 */
	public long menuItemId;
	public int dayOfWeek;
	int endTimeInSeconds;
	String hourDescription;
	/**
	 * Must be non-null before saving; PRICE is NOT NULL.
	 */
	String price;
	public int startTimeInSeconds;

    /** Used to resolve relations */
    transient RestaurantMenuDaoSession daoSession;
    
    public Long menuItemResolvedKey;
    
	public WTRMenuItem menuItem;

    /** Used for active entity operations. */
    transient WTRMenuItemHourDao myDao;
    
    
    public WTRMenuItemHour() {
    	
    }
    
    public WTRMenuItemHour (JSONObject hourJSON, int timeZoneOffset) throws JSONException {
    	super(hourJSON, timeZoneOffset);

    }

    /**
     * Parameter order matches the column order readEntity reads in; menuId is stored in
     * menuItemId.
     */
    public WTRMenuItemHour(Long id, boolean disabled, Date updated, String name, long menuId, int dayOfWeek, int endTime,
			String hourDescription, String price, int startTime) {
		super();
		this._id = id;
		this.disabled = disabled;
		this.lastUpdated = updated;
		this.name = name;
		this.menuItemId = menuId;
		this.dayOfWeek = dayOfWeek;
		this.endTimeInSeconds = endTime;
		this.hourDescription = hourDescription;
		this.price = price;
		this.startTimeInSeconds = startTime;
	}

	@Override
	public final void setUpdated(Date updated) {
		// Writes lastUpdated, the field the DAO saves into LAST_UPDATED.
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

	@Override
	public final int getStartTime() {
		return startTimeInSeconds;
	}

	@Override
	public final void setStartTime(int startTime) {
		this.startTimeInSeconds = startTime;
	}

}
