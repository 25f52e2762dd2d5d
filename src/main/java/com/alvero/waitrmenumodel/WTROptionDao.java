/*
 * Persists WTROption entities in the WTROPTION table. Its columns hold a disabled flag, a
 * last-updated time, a name, option information text, maximum and minimum selection counts and an
 * integer type. Unlike the link-table DAOs, the id is a primitive long that is bound on every
 * write, so rows keep the ids the caller gives them rather than generated ones. Booleans are
 * stored as 1 or 0 and dates as epoch milliseconds, and readEntity reverses both conversions.
 * Column order is shared by createTable, Properties, bindValues and readEntity.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table WTROPTION.
 */
public class WTROptionDao extends WTRAbstractDao<WTROption, Long>
{

	public static final String TABLENAME = "WTROPTION";
	private RestaurantMenuDaoSession daoSession;


	/**
	 * Properties of entity WTROption.
	 */
	public static class Properties
	{
		/**
		 * Declared as primitive long, matching the entity id that bindValues always binds.
		 */
		public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
		public final static de.greenrobot.dao.Property lastUpdatedProperty = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false,
																							 "LAST_UPDATED" );
		public final static de.greenrobot.dao.Property nameProperty = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
		public final static de.greenrobot.dao.Property optionInformationProperty = new de.greenrobot.dao.Property(4, String.class, "optionInformation", false,
																								   "OPTION_INFORMATION");
		public final static de.greenrobot.dao.Property maximumSelectionsProperty = new de.greenrobot.dao.Property(5, int.class, "maximumSelections", false,
																								   "MAXIMUM_SELECTIONS");
		public final static de.greenrobot.dao.Property minimumSelectionsProperty = new de.greenrobot.dao.Property(6, int.class, "minimumSelections", false,
																								   "MINIMUM_SELECTIONS");
		public final static de.greenrobot.dao.Property optionTypeProperty = new de.greenrobot.dao.Property(7, int.class, "optionType", false, "OPTION_TYPE");
	}


	public WTROptionDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession)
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
		// _id has no AUTOINCREMENT and is UNIQUE, so a plain INSERT of an id already in the table
		// fails with a constraint error. The empty constraint also makes a second createTable
		// fail.
		db.execSQL("CREATE TABLE " + constraint + "\"WTROPTION\" (" + //
				   "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
				   "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
				   "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: updated
				   "\"NAME\" TEXT," + // 3: name
				   "\"OPTION_INFORMATION\" TEXT," + // 4: option Information
				   "\"MAXIMUM_SELECTIONS\" INTEGER NOT NULL ," + // 5: Maximum selections
				   "\"MINIMUM_SELECTIONS\" INTEGER NOT NULL ," + // 6: Minimum selections
				   "\"OPTION_TYPE\" INTEGER NOT NULL );"); // 7: optionType
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION__id ON WTROPTION" + " (\"_id\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_DISABLED ON WTROPTION" + " (\"DISABLED\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_LAST_UPDATED ON WTROPTION" + " (\"LAST_UPDATED\");");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db)
	{
		String sql = "DROP TABLE IF EXISTS \"WTROPTION\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, WTROption entity)
	{
		// Clearing first means the nullable NAME and OPTION_INFORMATION parameters become NULL
		// when skipped below.
		stmt.clearBindings();

		// A primitive id is never NULL, so SQLite stores this exact value as the row's key.
		stmt.bindLong(1, entity.id);
		// Stored as 1L or 0L, and readEntity turns any non-zero value back into true.
		stmt.bindLong(2, entity.disabled ? 1L : 0L);
		// LAST_UPDATED is NOT NULL and getTime() is called directly, so entity.updated must be
		// set, or a NullPointerException is thrown. For example, a Date 1500 ms after the epoch is
		// stored as 1500.
		stmt.bindLong(3, entity.updated.getTime());

		String name = entity.name;
		if (name != null)
		{
			stmt.bindString(4, name);
		}

		// The entity's note field fills OPTION_INFORMATION. A null skips the bind, which the TEXT
		// column accepts.
		String optionInformation = entity.note;
		if (optionInformation != null)
		{
			stmt.bindString(5, optionInformation);
		}
		// The counts and the type are ints widened to long, and readEntity reads them back with
		// getInt.
		stmt.bindLong(6, entity.maximumSelected);
		stmt.bindLong(7, entity.minimumSelected);
		stmt.bindLong(8, entity.type);
	}

	/**
	 * Reads the primary key from the first column.
	 */
	@Override
	public final Long readKey(Cursor cursor, int offset)
	{
		// No null check is made, since _id is declared NOT NULL.
		return cursor.getLong(0);
	}

	/**
	 * Reads an entity from the current row of the cursor.
	 */
	@Override
	public final WTROption readEntity(Cursor cursor, int offset)
	{
		// Arguments follow columns 0 to 7. Only NAME and OPTION_INFORMATION are nullable columns,
		// so only they get isNull checks.
		WTROption entity = new WTROption( //
										  cursor.getLong(0), // id
											  cursor.getShort(1) != 0, // disabled
										  new Date(cursor.getLong(2)), // updated
										  cursor.isNull(3) ? null : cursor.getString(3), // name
										  cursor.isNull(4) ? null : cursor.getString(4), // optionInformation
											  cursor.getInt(5), // maximumselections
											  cursor.getInt(6), // minimum selections
											  cursor.getInt(7) // optionType
		);

		return entity;
	}


	@Override
	public final Long updateKeyAfterInsert(WTROption entity, long rowId)
	{
		// Because _id is an INTEGER PRIMARY KEY, rowId equals the id that was bound, so the
		// entity's id keeps its value.
		entity.id = rowId;
		return rowId;
	}

	@Override
	public final Long getKey(WTROption entity)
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
	public final void attachEntity(WTROption entity)
	{
		super.attachEntity(entity);
		entity.daoSession = daoSession;
		// Falls back to null when no session is set.
		entity.wTROptionDao = daoSession != null ? daoSession.optionDao : null;
	}

}
