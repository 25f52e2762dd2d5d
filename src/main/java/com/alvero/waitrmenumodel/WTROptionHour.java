/*
 * Holds one availability hour of an option: day of week, start and end times in seconds, a
 * description and a price, along with the option id, a disabled flag, a last-updated date and a
 * name. It implements WTRAvailabilityHour's accessors over its own fields, so code using the base
 * type reads and writes the same fields that WTROptionHourDao persists. Instances come either from
 * the DAO through the full constructor or from JSON through the base-class constructor.
 */
package com.alvero.waitrmenumodel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table WTROPTION_HOUR.
 */
public class WTROptionHour extends WTRAvailabilityHour
{

	transient RestaurantMenuDaoSession daoSession;
	transient WTROptionHourDao dao;
	Long id;
	boolean disabled;
	Date lastUpdated;
	String name;
	public long optionId;

	public WTROption option;
	public Long optionResolvedKey;

	int dayOfWeek;
	int endTimeInSeconds;
	String hourDescription;
	String price;
	int startTimeInSeconds;

	public WTROptionHour()
	{
	}

	public WTROptionHour(Long id, boolean disabled, Date lastUpdated, String name, long optionId, int dayOfWeek, int endTimeInSeconds, String hourDescription, String price, int startTimeInSeconds)
	{
		this.id = id;
		this.disabled = disabled;
		this.lastUpdated = lastUpdated;
		this.name = name;
		this.optionId = optionId;
		this.dayOfWeek = dayOfWeek;
		this.endTimeInSeconds = endTimeInSeconds;
		this.hourDescription = hourDescription;
		this.price = price;
		this.startTimeInSeconds = startTimeInSeconds;
	}

	@Override
	public final void setUpdated(Date updated)
	{
		// Fills lastUpdated, which WTROptionHourDao.bindValues needs to be non-null.
		lastUpdated = updated;
	}

	@Override
	public final int getDayOfWeek()
	{
		return dayOfWeek;
	}

	@Override
	public final void setDayOfWeek(int day)
	{
		dayOfWeek = day;
	}

	@Override
	public final int getEndTime()
	{
		return endTimeInSeconds;
	}

	@Override
	public final void setEndTime(int secondsSinceMidnight)
	{
		endTimeInSeconds = secondsSinceMidnight;
	}

	@Override
	public final String getDescription()
	{
		return hourDescription;
	}

	@Override
	public final void setDescription(String description)
	{
		hourDescription = description;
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
		return startTimeInSeconds;
	}

	@Override
	public final void setStartTime(int startTimeInSeconds)
	{
		this.startTimeInSeconds = startTimeInSeconds;
	}

	/**
	 * The JSON is parsed by the WTRAvailabilityHour constructor. The fields here have no
	 * initializers, so any value it stores through the overridden setters is kept after it
	 * returns.
	 */
	public WTROptionHour(JSONObject jsonHour, int optionId) throws JSONException
	{
		super(jsonHour, optionId);
	}
}
