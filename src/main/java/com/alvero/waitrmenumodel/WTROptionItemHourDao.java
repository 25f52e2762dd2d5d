/*
 * Maps WTROptionItemHour entities onto the WTROPTION_ITEM_HOUR table through the greenDAO DAO
 * hooks. createTable and dropTable manage the schema. bindValues writes an entity into an insert
 * or update statement, readEntity and readKey rebuild an entity or key from a cursor row, and
 * updateKeyAfterInsert copies the generated row id back. Four places must list the columns in the
 * same order: the Properties ordinals, the CREATE TABLE list, the 1-based bind indices and the
 * 0-based cursor indices. loadByOptionItemId lazily builds one shared query and reuses it for
 * every later call.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

public class WTROptionItemHourDao extends WTRAbstractDao<WTROptionItemHour, Long> {

    /**
     * Must match the table name written out literally in createTable, dropTable and the index
     * statements.
     */
    public static final String TABLENAME = "WTROPTION_ITEM_HOUR";

    /**
     * Properties of entity WTROptionItemHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property ordinal equals its cursor index in readEntity, and its bind index in
         * bindValues is the ordinal plus one, so id is bound at 1.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property disabled = new Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static Property lastUpdated = new Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property OptionItemId = new Property(4, long.class, "optionItemId", false, "OPTION_ITEM_ID");
        public final static Property dayOfWeek = new Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
        public final static Property endTimeInSeconds = new Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
        public final static Property hourDescription = new Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
        public final static Property price = new Property(8, String.class, "price", false, "PRICE");
        public final static Property startTimeInSeconds = new Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
    }

    /**
     * Kept here so attachEntity can hand it to each entity.
     */
    private RestaurantMenuDaoSession daoSession;

    public WTROptionItemHourDao(DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Only NAME and HOUR_DESCRIPTION allow NULL, and they match the null checks in bindValues
        // and readEntity. AUTOINCREMENT lets SQLite generate _id when it is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"WTROPTION_ITEM_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"OPTION_ITEM_ID\" INTEGER NOT NULL ," + // 4: optionItemId
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: dayOfWeek
                "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endTimeInSeconds
                "\"HOUR_DESCRIPTION\" TEXT," + // 7: hourDescription
                "\"PRICE\" TEXT NOT NULL ," + // 8: price
                "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
        // The OPTION_ITEM_ID index serves the WHERE clause built in loadByOptionItemId.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_HOUR_DISABLED ON WTROPTION_ITEM_HOUR" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_HOUR_LAST_UPDATED ON WTROPTION_ITEM_HOUR" +
                " (\"LAST_UPDATED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_HOUR_OPTION_ITEM_ID ON WTROPTION_ITEM_HOUR" +
                " (\"OPTION_ITEM_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEM_HOUR_DAY_OF_WEEK ON WTROPTION_ITEM_HOUR" +
                " (\"DAY_OF_WEEK\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database that never had the table.
        db.execSQL("DROP TABLE IF EXISTS \"WTROPTION_ITEM_HOUR\"");
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(WTROptionItemHour o) {
        WTROptionItemHour entity = (WTROptionItemHour) o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // myDao becomes the session's optionItemHourDao, or null when there is no session.
        entity.myDao = daoSession != null ? daoSession.optionItemHourDao : null;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WTROptionItemHour o) {
        WTROptionItemHour entity = (WTROptionItemHour) o;
        // The statement is reused across entities, so clearing first makes a skipped nullable
        // column bind NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.id;
        // Leaving id unbound lets SQLite assign one, which updateKeyAfterInsert then stores on the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Stored as 1 or 0. readEntity reads any non-zero value as true.
        stmt.bindLong(2, entity.disabled ? 1L : 0L);
        // Stored as epoch milliseconds, which readEntity turns back into a Date.
        stmt.bindLong(3, entity.lastUpdated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.optionItemId);
        stmt.bindLong(6, entity.dayOfWeek);
        stmt.bindLong(7, entity.endTimeInSeconds);
 
        String hourDescription = entity.hourDescription;
        if (hourDescription != null) {
            stmt.bindString(8, hourDescription);
        }
        stmt.bindString(9, entity.price);
        stmt.bindLong(10, entity.startTimeInSeconds);
    }

    /**
     * Returns null both for a null entity and for an entity not yet inserted.
     */
    @Override
    public final Long getKey(WTROptionItemHour o) {
        WTROptionItemHour entity = (WTROptionItemHour) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTROptionItemHour readEntity(Cursor cursor, int offset) {
        // Reads fixed indices 0 to 9, matching the Property ordinals, without adding offset.
        WTROptionItemHour entity = new WTROptionItemHour( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.getLong(4), // optionItemId
            cursor.getInt(5), // dayOfWeek
            cursor.getInt(6), // endTimeInSeconds
            cursor.isNull(7) ? null : cursor.getString(7), // hourDescription
            cursor.getString(8), // price
            cursor.getInt(9) // startTimeInSeconds
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTROptionItemHour o, long rowId) {
        ((WTROptionItemHour) o).id = rowId;
        // Writing the new row id into the entity makes later updates and deletes target the same
        // row.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column 0, the same index readEntity uses for id.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }
    
    /** Query results for a list of results */
    public final List<WTROptionItemHour> loadByOptionItemId(long optionItemId) {
        // The lock ensures only one thread builds the cached query, since two could otherwise see
        // null together.
        synchronized (this) {
            if (hoursByOptionItemQuery == null) {
                QueryBuilder queryBuilder = queryBuilder();
                // The null is a placeholder parameter at index 0, which setParameter below
                // replaces on each call.
                queryBuilder.where(Properties.OptionItemId.eq(null));
                hoursByOptionItemQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not race with other threads using the shared query.
        Query<WTROptionItemHour> query = hoursByOptionItemQuery.forCurrentThread();
        query.setParameter(0, optionItemId);
        // Returns every hour row with that option item id, or an empty list if none match.
        return query.list();
    }

    /**
     * Built on the first loadByOptionItemId call and reused afterwards.
     */
    private Query<WTROptionItemHour> hoursByOptionItemQuery;


}
