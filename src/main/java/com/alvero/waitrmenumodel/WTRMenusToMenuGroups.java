/*
 * Holds one row linking a menu id to a menu group id with an integer position, which getPosition
 * exposes through Positioned. The DAO's bindValues writes only the four column fields, not the
 * menu, menuGroup or resolved-key fields.
 */
package com.alvero.waitrmenumodel;

import java.io.Serializable;

/**
 * Entity mapped to table WTRMENUS_TO_MENU_GROUPS.
 */
public class WTRMenusToMenuGroups extends Positioned implements Serializable
{

	Long id;
	public long menuId;
	public long menuGroupId;
	public int position;

	transient RestaurantMenuDaoSession daoSession;
	transient WTRMenusToMenuGroupsDao dao;

	public WTRMenu menu;
	public Long menuResolvedKey;
	public WTRMenuGroup menuGroup;
	public Long menuGroupResolvedKey;

	public WTRMenusToMenuGroups()
	{
	}

	public WTRMenusToMenuGroups(Long id, long menuId, long menuGroupId, int position)
	{
		this.id = id;
		this.menuId = menuId;
		this.menuGroupId = menuGroupId;
		this.position = position;
	}

	@Override
	public final int getPosition()
	{
		return position;
	}
}
