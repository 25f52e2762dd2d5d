/*
 * Holds one menu group's fields and lazily loads its hours, its enabled menus and its enabled menu
 * items through the DAO session. It follows WTRMenu's pattern of checking the session, running the
 * query, then locking and keeping the first result. searchMenuItems filters the cached items by
 * fuzzy similarity of the item, its groups or those groups' menus to a search string, then sorts
 * the result. isAvailable checks the group's own hours first and otherwise defers to the menu,
 * which in turn may defer to the restaurant.
 */
package com.alvero.waitrmenumodel;

import com.alvero.utility.NtpClock;
import com.alvero.utility.fuzzysearch.FuzzyMatcher;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WTRMenuGroup extends DatedEntity implements Serializable
{
	public long id;

	boolean disabled;
	public Date lastUpdated;
	public String name;
	String description;
	String durationName;
	String note;
	private List<WTRMenu> menus;

	/** Used to resolve relations */
	transient RestaurantMenuDaoSession daoSession;

	/** Used for active entity operations. */
	transient WTRMenuGroupDao myDao;

	private List<WTRMenuGroupHour> hours;
	private List<WTRMenuItem> menuItems;

	public WTRMenuGroup()
	{

	}

	public long getId()
	{
		return id;
	}

	public WTRMenuGroup(long id, boolean disabled, Date lastUpdated, String name, String description, String durationName, String note)
	{
		this.id = id;
		this.disabled = disabled;
		this.lastUpdated = lastUpdated;
		this.name = name;
		this.description = description;
		this.durationName = durationName;
		this.note = note;
	}

	@Override
	public final void setUpdated(Date lastUpdated)
	{
		this.lastUpdated = lastUpdated;
	}

	/** To-many relationship, resolved on first access. */
	public final List<WTRMenuGroupHour> getHours()
	{
		if (hours == null)
		{
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			List<WTRMenuGroupHour> hoursNew = daoSession.menuGroupHourDao.findByMenuGroupId(id);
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

	public WTRMenuGroup(JSONObject j) throws JSONException
	{
		// A missing or non-numeric "id" throws, as in WTRMenu.
		this.id = Long.parseLong(j.getString("id"));
		fromJson(j);
	}
	public final void fromJson(JSONObject j)
	{
		// JSON sets description but not durationName, which stays null on this path; a missing
		// is_disabled counts as true, so that group is disabled.
		lastUpdated = NtpClock.getInstance().getCurrentTime();
		name = j.optString("name");
		description = j.optString("description");
		note = j.optString("note");
		disabled = j.optBoolean("is_disabled",true);
	}

	public final List<WTRMenu> getMenus()
	{
		if (menus == null)
		{
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			// Alias T is the menu table from queryRawCreate, S is this group and J the
			// menu-to-group link, so this returns the enabled menus that contain this group, in no
			// set order.
			List <WTRMenu> menusNew =  daoSession.menuDao.queryRawCreate(
					", WTRMENUS_TO_MENU_GROUPS J, WTRMENU_GROUP S WHERE S." + WTRMenuGroupDao.Properties.Id.columnName +"=? AND J." + WTRMenusToMenuGroupsDao.Properties.MenuGroupId.columnName + "=S." + WTRMenuGroupDao.Properties.Id.columnName
							+ " AND J." + WTRMenusToMenuGroupsDao.Properties.MenuId.columnName + "=T." + WTRMenuDao.Properties.Id.columnName
							+ " AND T." + WTRMenuDao.Properties.Disabled.columnName + "=0", new Object[]{id}).forCurrentThread().list();

			synchronized (this)
			{
				if (menus == null)
				{
					menus = menusNew;
				}
			}
		}
		return menus;
	}

	public final List<WTRMenuItem> searchMenuItems(String matchString)
	{
		// The items are loaded once, ordered by the link Position, and cached; later searches
		// never reload them.
		if (menuItems == null)
		{
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			List <WTRMenuItem> menuItemsNew =  daoSession.menuItemDao.queryRawCreate(
					", WTRMENU_GROUPS_TO_MENU_ITEMS J, WTRMENU_GROUP S WHERE S." + WTRMenuGroupDao.Properties.Id.columnName +"=? AND J." + WTRMenuGroupsToMenuItemsDao.Properties.MenuGroupId.columnName + "=S." + WTRMenuGroupDao.Properties.Id.columnName
							+ " AND J." + WTRMenuGroupsToMenuItemsDao.Properties.MenuItemId.columnName + "=T." + WTRMenuItemDao.Properties.Id.columnName
							+ " AND T." + WTRMenuItemDao.Properties.Disabled.columnName + "=0 ORDER BY J." + WTRMenuGroupsToMenuItemsDao.Properties.Position.columnName + " ASC", new Object[]{id}).forCurrentThread().list();
			synchronized (this)
			{
				if (menuItems == null)
				{
					menuItems = menuItemsNew;
				}
			}
		}

		// matchString must be non-null; the names are lowercased but matchString is not, so it is
		// compared exactly as passed.
		if (! matchString.equals(""))
		{
			List<WTRMenuItem> sortedMenuItems = new ArrayList<>();
			for (int i = 0; i < menuItems.size(); i++)
			{
				// Check if menu item name is similar to matchString
				// If it is, include the menu item
				if (FuzzyMatcher.similarityPercent(menuItems.get(i).name.toLowerCase(), matchString) <= 75)
				{
					if (FuzzyMatcher.similarityPercent(menuItems.get(i).description.toLowerCase(), matchString) <= 75)
					{
						// Loop through each menu group of current menu item.
						groups:
						for (int k = 0; k < menuItems.get(i).getGroups().size(); k++)
						{
							// Check if the name of the current group is similar to matchString
							if (FuzzyMatcher.similarityPercent(menuItems.get(i).getGroups().get(k).name.toLowerCase(), matchString) > 75)
							{
								// If true, include menu item.
								sortedMenuItems.add(menuItems.get(i));
								// This exits only the group loop, once the item is added.
								break;
							}
							else
							{
								// If not, loop through each menu of current group
								for (int j = 0; j < menuItems.get(i).getGroups().get(k).getMenus().size(); j++)
								{
									// Check if the name of the current menu is similar to matchString
									if ((FuzzyMatcher.similarityPercent(menuItems.get(i).getGroups().get(k).getMenus().get(j).name.toLowerCase(), matchString) > 75))
									{
										// If true, include menu item
										sortedMenuItems.add(menuItems.get(i));
										// The labelled break leaves both loops, so a later group
										// cannot add the item a second time.
										break groups;
									}
								}
							}
						}
					}
					else
					{
						sortedMenuItems.add(menuItems.get(i));
					}
				}
				else
				{
					sortedMenuItems.add(menuItems.get(i));
				}
			}
			// The sort uses WTRMenuItem's natural order, so the result can differ from the
			// Position order of the query.
			Collections.sort(sortedMenuItems);
			return sortedMenuItems;
		}
		// With no search text, the cached list itself is sorted in place and returned, so the new
		// order stays for later calls and for every holder of the list.
		Collections.sort(menuItems);
		return menuItems;
	}

	public final boolean isAvailable(WTRRestaurant restaurant, WTRMenu menu, Date now)
	{
		// A missing restaurant or menu gives false without loading hours.
		if (restaurant == null || menu == null) return false;

		Calendar restaurantCalendar = restaurant.getCalendar();
		restaurantCalendar.setTime(now);

		// -1 and 1 are decided by the group's own hours; anything else falls back to the menu
		int availability = WTRAvailabilityHour.checkAvailability(restaurantCalendar,getHours());
		if (availability == -1)
		{
			return false;
		}
		if (availability == 1)
		{
			return true;
		}

		// For example, if the group's hours give 0 and the menu's hours give 1, the group is
		// available even when restaurant.isOpenAt(now) would be false.
		return menu.isAvailable(restaurant, now);
	}
}
