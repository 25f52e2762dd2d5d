package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table WTROPTION_HOUR.
 */
public class WTROptionHourDao extends WTRAbstractDao<WTROptionHour, Long>
{

	public static final String TABLENAME = "WTROPTION_HOUR";
	private RestaurantMenuDaoSession daoSession;


	/**
	 * Properties of entity WTROptionHour.
	 */
	public static class Properties
	{
		/**
		 * Ordinals 0 to 9 equal the cursor columns readEntity reads and are one below the bind
		 * indexes in bindValues.
		 */
		public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property disabledProperty = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
		public final static de.greenrobot.dao.Property lastUpdatedProperty = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
		public final static de.greenrobot.dao.Property nameProperty = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
		public final static de.greenrobot.dao.Property OptionId = new de.greenrobot.dao.Property(4, long.class, "optionId", false, "OPTION_ID");
		public final static de.greenrobot.dao.Property dayOfWeekProperty = new de.greenrobot.dao.Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
		public final static de.greenrobot.dao.Property endTimeInSecondsProperty = new de.greenrobot.dao.Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
		public final static de.greenrobot.dao.Property hourDescriptionProperty = new de.greenrobot.dao.Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
		public final static de.greenrobot.dao.Property priceProperty = new de.greenrobot.dao.Property(8, String.class, "price", false, "PRICE");
		public final static de.greenrobot.dao.Property startTimeInSecondsProperty = new de.greenrobot.dao.Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
	}


	public WTROptionHourDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession)
	{
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		// An empty constraint leaves plain CREATE statements, which fail when the table or an
		// index already exists.
		String constraint = "";
		db.execSQL("CREATE TABLE " + constraint + "\"WTROPTION_HOUR\" (" + //
				   "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				   "\"DISABLED\" INTEGER NOT NULL ," + // 1:  disabled;
				   "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
				   "\"NAME\" TEXT," + // 3: name
				   "\"OPTION_ID\" INTEGER NOT NULL ," + // 4: option Id
				   "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: day OF Week
				   "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endtime seconds
				   "\"HOUR_DESCRIPTION\" TEXT," + // 7:  hourDescription;
				   "\"PRICE\" TEXT NOT NULL ," + // 8:  price
				   "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
		// Indexes on DISABLED, LAST_UPDATED, OPTION_ID and DAY_OF_WEEK let filters or joins on
		// those columns use an index.
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_HOUR_DISABLED ON WTROPTION_HOUR" + " (\"DISABLED\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_HOUR_LAST_UPDATED ON WTROPTION_HOUR" + " (\"LAST_UPDATED\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_HOUR_OPTION_ID ON WTROPTION_HOUR" + " (\"OPTION_ID\");");
		db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_HOUR_DAY_OF_WEEK ON WTROPTION_HOUR" + " (\"DAY_OF_WEEK\");");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db)
	{
		String sql = "DROP TABLE IF EXISTS \"WTROPTION_HOUR\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, WTROptionHour entity)
	{
		// Clearing first makes the skipped id, name or description go in as NULL, not a value left
		// from an earlier bind.
		stmt.clearBindings();

		Long id = entity.id;
		// A null id leaves parameter 1 NULL, so AUTOINCREMENT assigns one.
		if (id != null)
		{
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.disabled ? 1L : 0L);
		// lastUpdated must be non-null, because getTime() is called on it with no check.
		stmt.bindLong(3, entity.lastUpdated.getTime());

		String name = entity.name;
		if (name != null)
		{
			stmt.bindString(4, name);
		}
		stmt.bindLong(5, entity.optionId);
		// The day and both times are ints bound as longs. The start time is bound last, at index
		// 10, because its column is the last one.
		stmt.bindLong(6, entity.dayOfWeek);
		stmt.bindLong(7, entity.endTimeInSeconds);

		String hourDescription = entity.hourDescription;
		if (hourDescription != null)
		{
			stmt.bindString(8, hourDescription);
		}
		// PRICE is NOT NULL and is bound with no null check. SQLiteStatement.bindString throws
		// IllegalArgumentException for null, so price must be set before the entity is written.
		stmt.bindString(9, entity.price);
		stmt.bindLong(10, entity.startTimeInSeconds);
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
	public final WTROptionHour readEntity(Cursor cursor, int offset)
	{
		// Only id, NAME and HOUR_DESCRIPTION get isNull checks. Price is read directly because its
		// column is NOT NULL.
		WTROptionHour entity = new WTROptionHour( //
												  cursor.isNull(0) ? null : cursor.getLong(0), // id
												  cursor.getShort(1) != 0, // disabled
												  new Date(cursor.getLong(2)), // lastUpdated
												  cursor.isNull(3) ? null : cursor.getString(3), // name
												  cursor.getLong(4), // optionId
												  cursor.getInt(5), // dayOfWeek
												  cursor.getInt(6), // endTimeInSeconds
												  cursor.isNull(7) ? null : cursor.getString(7), // hourDescription
												  cursor.getString(8), // price
												  cursor.getInt(9) // startTimeInSeconds
		);
		return entity;
	}


	@Override
	public final Long updateKeyAfterInsert(WTROptionHour entity, long rowId)
	{
		// With _id as an INTEGER PRIMARY KEY, rowId is the key SQLite assigned to the new row.
		entity.id = rowId;
		return rowId;
	}

	@Override
	public final Long getKey(WTROptionHour entity)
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
	public final void attachEntity(WTROptionHour entity)
	{
		super.attachEntity(entity);
		entity.daoSession = daoSession;
		// Leaves dao null when the session is null.
		entity.dao = daoSession != null ? daoSession.optionHourDao : null;
	}

}
