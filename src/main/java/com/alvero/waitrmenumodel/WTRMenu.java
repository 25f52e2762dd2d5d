/*
 * Holds one menu's fields and lazily loads its hours, its enabled restaurants and its enabled menu
 * groups through the DAO session that is set on attach. Each lazy getter throws DaoException when
 * no session is set, runs its query outside the lock, and stores only the first result, so every
 * later call returns the same cached list. isAvailable and getAvailabilityHour set the
 * restaurant's calendar to a given time and check it against the menu's hours.
 */
package com.alvero.waitrmenumodel;

import com.alvero.utility.NtpClock;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WTRMenu extends DatedEntity implements Serializable, Comparable
{
	public long id;

	/**
	 * Package-private so that WTRMenuDao can read it in bindValues.
	 */
	boolean disabled;
	public Date lastUpdated;
	public String name;
	String durationName;
	String note;
	private List<WTRRestaurant> restaurants;

	/** Used to resolve relations */
	transient RestaurantMenuDaoSession daoSession;

	/** Used for active entity operations. */
	transient WTRMenuDao myDao;

	private List<WTRMenuHour> hours;
	private List<WTRMenuGroup> menuGroups;

	public WTRMenu()
	{

	}

	public long getId()
	{
		return id;
	}

	public WTRMenu(long id, boolean disabled, Date lastUpdated, String name, String durationName, String note)
	{
		this.id = id;
		this.disabled = disabled;
		this.lastUpdated = lastUpdated;
		this.name = name;
		this.durationName = durationName;
		this.note = note;
	}

	@Override
	public final void setUpdated(Date lastUpdated)
	{
		this.lastUpdated = lastUpdated;
	}

	/** To-many relationship, resolved on first access. */
	public final List<WTRMenuHour> getHours()
	{
		if (hours == null)
		{
			// Without a session no query can run, so a menu built with new or from JSON has to go
			// through WTRMenuDao's attachEntity before this getter works.
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			List<WTRMenuHour> hoursNew = daoSession.menuHourDao.getHoursByMenuId(id);
			// Two threads may both run the query; the lock and the second null check keep the
			// first list and drop the second, so once the field is set it no longer changes.
			synchronized (this)
			{
				if (hours == null)
				{
					hours = hoursNew;
				}
			}
		}
		return hours;
	}

	public WTRMenu(JSONObject j) throws JSONException
	{
		// getString throws JSONException when "id" is missing, and parseLong throws
		// NumberFormatException when it is not numeric.
		this.id = Long.parseLong(j.getString("id"));
		fromJson(j);
	}
	public final void fromJson(JSONObject j)
	{
		// lastUpdated records when the JSON was read, using NtpClock time rather than any value in
		// the JSON; "description" fills durationName, and a missing is_disabled counts as true, so
		// that menu is disabled.
		lastUpdated = NtpClock.getInstance().getCurrentTime();
		name = j.optString("name");
		durationName = j.optString("description");
		note = j.optString("note");
		disabled = j.optBoolean("is_disabled",true);

	}

	public final List<WTRRestaurant> getRestaurants()
	{
		if (restaurants == null)
		{
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			// queryRawCreate supplies the SELECT from the restaurant table under alias T, so this
			// text only adds the join: S is this menu, J links menus to restaurants, and
			// restaurants with DISABLED set are left out.
			List <WTRRestaurant> restaurantsNew =  daoSession.restaurantDao.queryRawCreate(
					", WTRRESTAURANTS_TO_MENUS J, " + WTRMenuDao.TABLENAME + " S WHERE S." + WTRMenuDao.Properties.Id.columnName +"=? AND J." + WTRRestaurantsToMenusDao.Properties.MenuId.columnName + "=S." + WTRMenuDao.Properties.Id.columnName
							+ " AND J." + WTRRestaurantsToMenusDao.Properties.RestaurantId.columnName + "=T." + WTRRestaurantDao.Properties.Id.columnName
							+ " AND T." + WTRRestaurantDao.Properties.Disabled.columnName + "=0", new Object[]{id}).forCurrentThread().list();

			synchronized (this)
			{
				if (restaurants == null)
				{
					restaurants = restaurantsNew;
				}
			}
		}
		return restaurants;
	}
	public final List<WTRMenuGroup> getMenuGroups()
	{
		if (menuGroups == null)
		{
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			// The join goes through WTRMENUS_TO_MENU_GROUPS and is ordered by the link row's
			// Position, so the groups come back in that order.
			List <WTRMenuGroup> menuGroupsNew =  daoSession.menuGroupDao.queryRawCreate(
					", WTRMENUS_TO_MENU_GROUPS J, " + WTRMenuDao.TABLENAME + " S WHERE S." + WTRMenuDao.Properties.Id.columnName +"=? AND J." + WTRMenusToMenuGroupsDao.Properties.MenuId.columnName + "=S." + WTRMenuDao.Properties.Id.columnName
							+ " AND J." + WTRMenusToMenuGroupsDao.Properties.MenuGroupId.columnName + "=T." + WTRMenuGroupDao.Properties.Id.columnName
							+ " AND T." + WTRMenuGroupDao.Properties.Disabled.columnName + "=0 ORDER BY J." + WTRMenusToMenuGroupsDao.Properties.Position.columnName + " ASC", new Object[]{id}).forCurrentThread().list();

			synchronized (this)
			{
				if (menuGroups == null)
				{
					menuGroups = menuGroupsNew;
				}
			}
		}
		return menuGroups;
	}
	@Override
	public int compareTo(Object other)
	{
		return 0;
	}

	public final boolean isAvailable(WTRRestaurant restaurant, Date now)
	{
		// A null restaurant gives false before any hours are loaded.
		if (null == restaurant)
		{
			return false;
		}

		Calendar restaurantCalendar = restaurant.getCalendar();
		restaurantCalendar.setTime(now);

		// -1 and 1 are decided by the menu's own hours; anything else falls back to the restaurant
		int availability =  WTRAvailabilityHour.checkAvailability(restaurantCalendar,getHours());
		if (availability == -1)
		{
			return false;
		}
		else if (availability == 1)
		{
			return true;
		}
		return restaurant.isOpenAt(now);
	}

	private WTRAvailabilityHour findAvailabilityHour(WTRRestaurant r, Date d)
	{
		if (null == r) return null;

		Calendar cal = r.getCalendar();
		cal.setTime(d);

		return WTRAvailabilityHour.findCurrentHour(cal, getHours());
	}

	public final WTRAvailabilityHour getAvailabilityHour(WTRRestaurant r)
	{
		// Uses the current NtpClock time; a null restaurant gives null, and a detached menu throws
		// DaoException from getHours.
		return findAvailabilityHour(r, NtpClock.getInstance().getCurrentTime());
	}
}
