/*
 * Persists WTROptionItem entities in the WTROPTION_ITEM table. Each row holds a caller-given id, a
 * disabled flag, a last-updated time, a name, a text column filled from the entity's description
 * and a required price. bindValues always binds the primitive id, so rows keep their supplied ids.
 * Booleans go in as 1 or 0 and dates as epoch milliseconds, and readEntity converts both back. The
 * column order in createTable, Properties, bindValues and readEntity must stay the same.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table WTROPTION_ITEM.
 */
public class WTROptionItemDao extends WTRAbstractDao<WTROptionItem, Long>
{

	public static final String TABLENAME = "WTROPTION_ITEM";
	private RestaurantMenuDaoSession daoSession;


	/**
	 * Properties of entity WTROptionItem.
	 */
	public static class Properties
	{
		/**
		 * Primitive long, matching the entity id that bindValues binds on every write.
		 */
		public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
		public final static de.greenrobot.dao.Property lastUpdatedProperty = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
		public final static de.greenrobot.dao.Property nameProperty = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
		public final static de.greenrobot.dao.Property optionItemPosIdProperty = new de.greenrobot.dao.Property(4, String.class, "optionItemPosId", false, "OPTION_ITEM_POS_ID");
		public final static de.greenrobot.dao.Property priceProperty = new de.greenrobot.dao.Property(5, String.class, "price", false, "PRICE");
	}


	public WTROptionItemDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession)
	{
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		String constraint = "";
		// _id has no AUTOINCREMENT and is UNIQUE, so inserting an existing id fails. PRICE is the
		// only NOT NULL text column.
		db.execSQL("CREATE TABLE " + constraint + "\"WTROPTION_ITEM\" (" + //
				   "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
				   "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
				   "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: updated
				   "\"NAME\" TEXT," + // 3: name
				   "\"OPTION_ITEM_POS_ID\" TEXT," + // 4: optionItemPosId
				   "\"PRICE\" TEXT NOT NULL );"); // 5: price
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM__id ON WTROPTION_ITEM" + " (\"_id\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_DISABLED ON WTROPTION_ITEM" + " (\"DISABLED\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_LAST_UPDATED ON WTROPTION_ITEM" + " (\"LAST_UPDATED\");");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db)
	{
		String sql = "DROP TABLE IF EXISTS \"WTROPTION_ITEM\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, WTROptionItem entity)
	{
		// Clearing first makes a skipped name or description go in as NULL.
		stmt.clearBindings();

		// The id is bound as given and becomes the row's key.
		stmt.bindLong(1, entity.id);
		stmt.bindLong(2, entity.disabled ? 1L : 0L);
		// updated must be non-null, or getTime() throws NullPointerException. A Date 1500 ms after
		// the epoch is stored as 1500.
		stmt.bindLong(3, entity.updated.getTime());

		String name = entity.name;
		if (name != null)
		{
			stmt.bindString(4, name);
		}

		// The entity's description field fills OPTION_ITEM_POS_ID, and a null leaves it NULL.
		String optionItemPosId = entity.description;
		if (optionItemPosId != null)
		{
			stmt.bindString(5, optionItemPosId);
		}
		// There is no null check here. SQLiteStatement.bindString throws IllegalArgumentException
		// for null, matching the NOT NULL PRICE column.
		stmt.bindString(6, entity.price);
	}

	/**
	 * Reads the primary key from the first column.
	 */
	@Override
	public final Long readKey(Cursor cursor, int offset)
	{
		// _id is declared NOT NULL, so no isNull check is made.
		return cursor.getLong(0);
	}

	/**
	 * Reads an entity from the current row of the cursor.
	 */
	@Override
	public final WTROptionItem readEntity(Cursor cursor, int offset)
	{
		// Only NAME and OPTION_ITEM_POS_ID are nullable, so only they get isNull checks, and price
		// is read directly.
		WTROptionItem entity = new WTROptionItem( //
												  cursor.getLong(0), // id
												  cursor.getShort(1) != 0, // disabled
												  new Date(cursor.getLong(2)), // updated
												  cursor.isNull(3) ? null : cursor.getString(3), // name
												  cursor.isNull(4) ? null : cursor.getString(4), // optionItemPosId
												  cursor.getString(5) // price
		);

		return entity;
	}


	@Override
	public final Long updateKeyAfterInsert(WTROptionItem entity, long rowId)
	{
		// rowId equals the bound id, because _id is an INTEGER PRIMARY KEY, so the entity's id
		// keeps its value.
		entity.id = rowId;
		return rowId;
	}

	@Override
	public final Long getKey(WTROptionItem entity)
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
	public final void attachEntity(WTROptionItem entity)
	{
		super.attachEntity(entity);
		entity.daoSession = daoSession;
		// Falls back to null when no session is set.
		entity.wTROptionItemDao = daoSession != null ? daoSession.optionItemDao : null;
	}

}
