package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table WTRMENUS_TO_MENU_GROUPS.
 */
public class WTRMenusToMenuGroupsDao extends WTRAbstractDao<WTRMenusToMenuGroups, Long>
{

	public static final String TABLENAME = "WTRMENUS_TO_MENU_GROUPS";
	private RestaurantMenuDaoSession daoSession;


	/**
	 * Properties of entity WTRMenusToMenuGroups.
	 */
	public static class Properties
	{
		/**
		 * Ordinals match the cursor columns in readEntity and are one less than the bind indexes
		 * in bindValues.
		 */
		public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property MenuId = new de.greenrobot.dao.Property(1, long.class, "menuId", false, "MENU_ID");
		public final static de.greenrobot.dao.Property MenuGroupId = new de.greenrobot.dao.Property(2, long.class, "menuGroupId", false,
																							 "MENU_GROUP_ID");
		public final static de.greenrobot.dao.Property Position = new de.greenrobot.dao.Property(3, int.class, "position", false, "POSITION");
	}


	public WTRMenusToMenuGroupsDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession)
	{
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		// The empty constraint leaves plain CREATE statements, which fail if the table or an index
		// already exists.
		String constraint = "";
		db.execSQL("CREATE TABLE " + constraint + "\"WTRMENUS_TO_MENU_GROUPS\" (" + //
				   "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				   "\"MENU_ID\" INTEGER NOT NULL ," + // 1: menuId
				   "\"MENU_GROUP_ID\" INTEGER NOT NULL ," + // 2: menuGroupId
				   "\"POSITION\" INTEGER NOT NULL );"); // 3: position
		// Both foreign-id columns get their own index, so a search by menu or by group can use
		// one.
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENUS_TO_MENU_GROUPS_MENU_ID ON WTRMENUS_TO_MENU_GROUPS" + " (\"MENU_ID\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENUS_TO_MENU_GROUPS_MENU_GROUP_ID ON WTRMENUS_TO_MENU_GROUPS" + " (\"MENU_GROUP_ID\");");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db)
	{
		String sql = "DROP TABLE IF EXISTS \"WTRMENUS_TO_MENU_GROUPS\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, WTRMenusToMenuGroups entity)
	{
		// Clears earlier values so that an unbound id goes in as NULL.
		stmt.clearBindings();

		Long id = entity.id;
		// Without an id, parameter 1 stays NULL and AUTOINCREMENT picks the key. For example, the
		// first row in a new table gets 1.
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.menuId);
		stmt.bindLong(3, entity.menuGroupId);
		// The int position is widened to long for binding, and readEntity narrows it back with
		// getInt.
		stmt.bindLong(4, entity.position);
	}

	/**
	 * Reads the primary key from the first column, or null if it is empty.
	 */
	@Override
	public final Long readKey(Cursor cursor, int offset)
	{
		return cursor.isNull(0) ? null : cursor.getLong(0);
	}

	/**
	 * Reads an entity from the current row of the cursor.
	 */
	@Override
	public final WTRMenusToMenuGroups readEntity(Cursor cursor, int offset)
	{
		WTRMenusToMenuGroups entity = new WTRMenusToMenuGroups( //
																cursor.isNull(0) ? null : cursor.getLong(0), // id
																cursor.getLong(1), // menuId
																cursor.getLong(2), // menuGroupId
																cursor.getInt(3) // position
		);
		return entity;
	}

	@Override
	public final Long updateKeyAfterInsert(WTRMenusToMenuGroups entity, long rowId)
	{
		// rowId equals the _id SQLite assigned, because _id is an INTEGER PRIMARY KEY.
		entity.id = rowId;
		return rowId;
	}

	@Override
	public final Long getKey(WTRMenusToMenuGroups entity)
	{
		if (entity != null)
		{
			return entity.id;
		}
		else
		{
			return null;
		}
	}

	@Override
	public final void attachEntity(WTRMenusToMenuGroups entity)
	{
		super.attachEntity(entity);
		entity.daoSession = daoSession;
		// Leaves dao null when there is no session, rather than dereferencing null.
		entity.dao = daoSession != null ? daoSession.menusToMenuGroupsDao : null;
	}

}
