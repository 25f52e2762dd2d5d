/*
 * Maps WTRRestaurantHour entities to the WTRRESTAURANT_HOUR SQLite table for greenDAO and looks
 * them up by restaurant. createTable, bindValues, readEntity and Properties share one order of ten
 * columns. The key is AUTOINCREMENT and may be null on a new entity; SQLite then assigns it, and
 * updateKeyAfterInsert writes it back. queryByRestaurantId builds one query lazily under the DAO's
 * lock and then runs a per-thread copy of it on each call.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table "WTRRESTAURANT_HOUR".
*/
public class WTRRestaurantHourDao extends WTRAbstractDao<WTRRestaurantHour, Long> {

    public static final String TABLENAME = "WTRRESTAURANT_HOUR";

    /**
     * Properties of entity WTRRestaurantHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property disabled = new Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static Property lastUpdated = new Property(2, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        /**
         * Id of the owning restaurant; queryByRestaurantId filters on this property.
         */
        public final static Property RestaurantId = new Property(4, long.class, "restaurantId", false, "RESTAURANT_ID");
        public final static Property dayOfWeek = new Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
        public final static Property endTimeInSeconds = new Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
        public final static Property hourDescription = new Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
        public final static Property price = new Property(8, String.class, "price", false, "PRICE");
        public final static Property startTimeInSeconds = new Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
    }

    /**
     * Handed to each hour in attachEntity so the hour can reach the session's restaurantHourDao.
     */
    private RestaurantMenuDaoSession daoSession;


    public WTRRestaurantHourDao(DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
         String constraint = "";

        // With AUTOINCREMENT, SQLite never reuses the ids of deleted rows. PRICE is the only TEXT
        // column marked NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRRESTAURANT_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"RESTAURANT_ID\" INTEGER NOT NULL ," + // 4: restaurantId
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: dayOfWeek
                "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endTimeInSeconds
                "\"HOUR_DESCRIPTION\" TEXT," + // 7: hourDescription
                "\"PRICE\" TEXT NOT NULL ," + // 8: price
                "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_HOUR_DISABLED ON WTRRESTAURANT_HOUR" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_HOUR_LAST_UPDATED ON WTRRESTAURANT_HOUR" +
                " (\"LAST_UPDATED\");");
        // This index lets the RESTAURANT_ID equality filter in queryByRestaurantId find rows
        // without a full table scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_HOUR_RESTAURANT_ID ON WTRRESTAURANT_HOUR" +
                " (\"RESTAURANT_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_HOUR_DAY_OF_WEEK ON WTRRESTAURANT_HOUR" +
                " (\"DAY_OF_WEEK\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTRRESTAURANT_HOUR\"");
    }

    /** Returns the key of the given entity, or null for no entity. */
    @Override
    public final Long getKey(WTRRestaurantHour o) {
        WTRRestaurantHour entity = (WTRRestaurantHour) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** Binds all columns of the entity to the statement. */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRRestaurantHour o) {
        WTRRestaurantHour entity = (WTRRestaurantHour) o;
        // Needed because nullable fields below leave their slots unbound, and the reused statement
        // would otherwise keep the previous entity's values.
        stmt.clearBindings();

        Long id = entity.id;
        // A null id leaves slot 1 NULL after clearBindings, so SQLite assigns the next id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.disabled ? 1L : 0L);
        // lastUpdated must be non-null, or getTime throws a NullPointerException.
        stmt.bindLong(3, entity.lastUpdated.getTime());

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.restaurantId);
        // Bound as stored; neither this method nor the table enforces a range on the day.
        stmt.bindLong(6, entity.dayOfWeek);
        stmt.bindLong(7, entity.endTimeInSeconds);

        String hourDescription = entity.hourDescription;
        if (hourDescription != null) {
            stmt.bindString(8, hourDescription);
        }
        // Bound with no null check: the column is NOT NULL, and bindString throws
        // IllegalArgumentException for null.
        stmt.bindString(9, entity.price);
        stmt.bindLong(10, entity.startTimeInSeconds);
    }

    /** Reads the key from the first column of the cursor. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Column 0 maps to the boxed Long key, so it is read with the same null check as in
        // readEntity.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final WTRRestaurantHour readEntity(Cursor cursor, int offset) {
        // The arguments follow the WTRRestaurantHour constructor order, which puts restaurantId
        // before dayOfWeek and startTimeInSeconds last, at column 9, rather than following the
        // entity's field order.
        WTRRestaurantHour entity = new WTRRestaurantHour( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new java.util.Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.getLong(4), // restaurantId
            cursor.getInt(5), // dayOfWeek
            cursor.getInt(6), // endTimeInSeconds
            cursor.isNull(7) ? null : cursor.getString(7), // hourDescription
            cursor.getString(8), // price
            cursor.getInt(9) // startTimeInSeconds
        );
        return entity;
    }
    
    /**
     * rowId is the id SQLite assigned, or the id that was bound. For example, the first hour
     * inserted with a null id into a fresh table gets 1, and that value is written into the
     * entity.
     */
    @Override
    public final Long updateKeyAfterInsert(WTRRestaurantHour o, long rowId) {
        ((WTRRestaurantHour) o).id = rowId;
        return rowId;
    }

    /**
     * Attaches the given hour to this DAO's session.
     */
    @Override
    public final void attachEntity(WTRRestaurantHour o) {
        WTRRestaurantHour entity = (WTRRestaurantHour) o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.myDao = entity.daoSession != null ? entity.daoSession.restaurantHourDao : null; // re-set to null if no session
    }
    
    /** Returns the hours stored for the given restaurant id. */
    public final List<WTRRestaurantHour> queryByRestaurantId(long restaurantId) {
        // The lock guards only the building of the cached query, so concurrent first calls build
        // it just once.
        synchronized (this) {
            if (restaurantIdQuery == null) {
                QueryBuilder queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder, and each call replaces it with
                // setParameter.
                queryBuilder.where(Properties.RestaurantId.eq(null));
                restaurantIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting its parameter
        // does not disturb other threads using the same cached query.
        Query<WTRRestaurantHour> query = restaurantIdQuery.forCurrentThread();
        query.setParameter(0, restaurantId);
        // Returns every matching row, disabled ones included, in the order SQLite yields them,
        // since the query has no ORDER BY. An id with no rows gives an empty list.
        return query.list();
    }

    /** Cached query used by queryByRestaurantId. */
     private Query<WTRRestaurantHour> restaurantIdQuery;


}
