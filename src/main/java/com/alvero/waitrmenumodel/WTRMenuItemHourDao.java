/*
 * Maps WTRMenuItemHour objects to rows of the WTRMENU_ITEM_HOUR SQLite table and back. The
 * ten-column layout matches the menu-hour table, except that column 4 is MENU_ITEM_ID. The column
 * order in createTable is shared by bindValues (positions 1 to 10), readEntity (cursor indexes 0
 * to 9) and the Properties ordinals. An hour saved with a null _id gets a key from SQLite, which
 * updateKeyAfterInsert writes back. getHoursByMenuItemId lazily builds one MENU_ITEM_ID query
 * under a lock, then runs a per-thread copy of it with the caller's id on each call.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

/** 
 * DAO for table WTRMENU_ITEM_HOUR.
*/
public class WTRMenuItemHourDao extends WTRAbstractDao<WTRMenuItemHour, Long> {

    /**
     * The SQL below spells this name out literally, so a rename must change those strings too.
     */
    public static final String TABLENAME = "WTRMENU_ITEM_HOUR";

    /**
     * Copied onto each entity in attachEntity; a null value is handled there.
     */
    private RestaurantMenuDaoSession daoSession;

    public WTRMenuItemHourDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // Empty, so nothing is added to the SQL: without IF NOT EXISTS, creating the table or an
        // index that already exists fails in SQLite.
        StringBuilder constraint = new StringBuilder("");
        // Column i is cursor index i and binding position i + 1; for example, MENU_ITEM_ID is
        // column 4, read at 4 and bound at 5. AUTOINCREMENT lets SQLite choose _id when none is
        // bound.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_ITEM_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"MENU_ITEM_ID\" INTEGER NOT NULL ," + // 4: menuItemId
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: dayOfWeek
                "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endTimeInSeconds
                "\"HOUR_DESCRIPTION\" TEXT," + // 7: hourDescription
                "\"PRICE\" TEXT NOT NULL ," + // 8: price
                "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
        db.execSQL(
                "CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_HOUR_DISABLED ON WTRMENU_ITEM_HOUR (\"DISABLED\");");
        db.execSQL(
                "CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_HOUR_LAST_UPDATED ON WTRMENU_ITEM_HOUR (\"LAST_UPDATED\");");
        // Serves the MENU_ITEM_ID equality filter used by getHoursByMenuItemId.
        db.execSQL(
        		"CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_HOUR_MENU_ITEM_ID ON WTRMENU_ITEM_HOUR (\"MENU_ITEM_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_HOUR_DAY_OF_WEEK ON WTRMENU_ITEM_HOUR (\"DAY_OF_WEEK\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("DROP TABLE IF EXISTS ");
        sql.append("\"WTRMENU_ITEM_HOUR\"");
        // IF EXISTS makes this a no-op when the table is absent; SQLite removes the indexes with
        // the table.
        db.execSQL(sql.toString());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuItemHour o) {
        WTRMenuItemHour entity = (WTRMenuItemHour) o;
        // Required because a null id, name or hourDescription is left unbound. After clearing,
        // those positions are NULL rather than holding the last entity's values.
        stmt.clearBindings();
 
        Long id = entity._id;
        // A null id inserts NULL into the AUTOINCREMENT key, so SQLite picks the row id and
        // updateKeyAfterInsert stores it.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Stored as 1 or 0; readEntity maps any non-zero value back to true.
        stmt.bindLong(2, entity.disabled ? 1L: 0L);
        // lastUpdated must be non-null and is stored in milliseconds, so new Date(2000) becomes
        // 2000.
        stmt.bindLong(3, entity.lastUpdated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.menuItemId);
        stmt.bindLong(6, entity.dayOfWeek);
        stmt.bindLong(7, entity.endTimeInSeconds);
 
        String hourDescription = entity.hourDescription;
        if (hourDescription != null) {
            stmt.bindString(8, hourDescription);
        }
        // price must be non-null: PRICE is NOT NULL, and Android's bindString rejects null with
        // IllegalArgumentException.
        stmt.bindString(9, entity.price);
        stmt.bindLong(10, entity.startTimeInSeconds);
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Null when the key column holds NULL, otherwise the row id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** @inheritdoc */
    @Override
    public final WTRMenuItemHour readEntity(Cursor cursor, int offset) {
        // Reads cursor indexes 0 to 9 in createTable order; only id, name and description go
        // through isNull, so a stored NULL comes back as null.
        WTRMenuItemHour entity = new WTRMenuItemHour( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.getLong(4), // menuItemId
            cursor.getInt(5), // dayOfWeek
            cursor.getInt(6), // endTime
            cursor.isNull(7) ? null : cursor.getString(7), // description
            cursor.getString(8), // price
            cursor.getInt(9) // startTime
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRMenuItemHour o, long rowId) {
        ((WTRMenuItemHour) o)._id = rowId;
        // For an AUTOINCREMENT INTEGER PRIMARY KEY the row id is the key, so the entity now holds
        // exactly its stored _id.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(WTRMenuItemHour o) {
        WTRMenuItemHour entity = (WTRMenuItemHour) o;
        // A null entity and an entity whose _id is still null both give null.
        if(entity != null) {
            return entity._id;
        } else {
            return null;
        }
    }
    
    /** Attaches the entity and hands it the session and its DAO. */
    @Override
    public final void attachEntity(WTRMenuItemHour o) {
        WTRMenuItemHour entity = (WTRMenuItemHour) o;
        // The base attach runs first; the session and DAO fields are set after it.
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.daoSession;
        entity.daoSession = session;
        // No session means a null DAO on the entity instead of a NullPointerException.
        entity.myDao = session != null ? session.menuItemHourDao : null;
    }
    
    /** Query by menuItemId. */
    public final List<WTRMenuItemHour> getHoursByMenuItemId(long menuItemId) {
        // Locking on this ensures concurrent first calls build hoursQuery only once.
        synchronized (this) {
            if (hoursQuery == null) {
                de.greenrobot.dao.query.QueryBuilder queryBuilder = queryBuilder();
                // Properties.MenuItemId is the MENU_ITEM_ID column, at index 4.
                queryBuilder.where(Properties.MenuItemId.eq(null));
                // The built query is reused by every later call, with only its one MENU_ITEM_ID
                // placeholder changing.
                hoursQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<WTRMenuItemHour> query = hoursQuery.forCurrentThread();
        // menuItemId is set on the object returned by hoursQuery.forCurrentThread(), never on the shared
        // hoursQuery itself.
        query.setParameter(0, menuItemId);
        // Returns all rows with that MENU_ITEM_ID, disabled ones included, or an empty list when
        // none match.
        return query.list();
    }
     
    /** Query object for query operations. */
    private de.greenrobot.dao.query.Query<WTRMenuItemHour> hoursQuery;
    
    /**
     * Ordinals 0 to 9 equal the createTable column indexes; only Id carries the primary-key flag,
     * and MenuItemId drives getHoursByMenuItemId.
     */
    public static class Properties {
		public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
		public final static de.greenrobot.dao.Property LastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
		public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
		public final static de.greenrobot.dao.Property MenuItemId = new de.greenrobot.dao.Property(4, long.class, "menuItemId", false, "MENU_ITEM_ID");
		public final static de.greenrobot.dao.Property DayOfWeek = new de.greenrobot.dao.Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
		public final static de.greenrobot.dao.Property EndTimeInSeconds = new de.greenrobot.dao.Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
		public final static de.greenrobot.dao.Property HourDescription = new de.greenrobot.dao.Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
		public final static de.greenrobot.dao.Property Price = new de.greenrobot.dao.Property(8, String.class, "price", false, "PRICE");
		public final static de.greenrobot.dao.Property StartTimeInSeconds = new de.greenrobot.dao.Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
	};


}
