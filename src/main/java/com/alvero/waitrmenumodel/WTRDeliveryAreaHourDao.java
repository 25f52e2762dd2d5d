/*
 * Maps delivery-area hour entities to the WTRDELIVERY_AREA_HOUR SQLite table for greenDAO.
 * createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and readEntity and readKey rebuild an entity or its key from a cursor row. The
 * Properties ordinals, the CREATE TABLE column order, the bind indices and the cursor indices all
 * follow one order, so a change to one must be made in all four. After an insert,
 * updateKeyAfterInsert stores the generated row id, and attachEntity gives each entity this DAO's
 * session.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class WTRDeliveryAreaHourDao extends WTRAbstractDao<WTRDeliveryAreaHour, Long> {

    public static final String TABLENAME = "WTRDELIVERY_AREA_HOUR";

    /**
     * Properties of entity WTRDeliveryAreaHour.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is each column's position: it matches the cursor column read in
         * readEntity(Cursor, int) and is one less than the bind index used in bindValues(SQLiteStatement, Object). Id is
         * a nullable Long so a new row can take an AUTOINCREMENT key.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        /**
         * Booleans are stored as INTEGER 1 or 0, and the date on the next line as epoch
         * milliseconds from Date.getTime().
         */
        public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property LastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property DeliveryAreaId = new de.greenrobot.dao.Property(4, long.class, "deliveryAreaId", false, "DELIVERY_AREA_ID");
        public final static de.greenrobot.dao.Property DayOfWeek = new de.greenrobot.dao.Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
        public final static de.greenrobot.dao.Property EndTimeInSeconds = new de.greenrobot.dao.Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
        public final static de.greenrobot.dao.Property HourDescription = new de.greenrobot.dao.Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
        public final static de.greenrobot.dao.Property Price = new de.greenrobot.dao.Property(8, String.class, "price", false, "PRICE");
        public final static de.greenrobot.dao.Property StartTimeInSeconds = new de.greenrobot.dao.Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
    }


    public WTRDeliveryAreaHourDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Only _id has AUTOINCREMENT, so a row inserted with no bound id gets a new key; apart
        // from _id, NAME and HOUR_DESCRIPTION are the only columns without NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRDELIVERY_AREA_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"DELIVERY_AREA_ID\" INTEGER NOT NULL ," + // 4: deliveryAreaId
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: dayOfWeek
                "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endTimeInSeconds
                "\"HOUR_DESCRIPTION\" TEXT," + // 7: hourDescription
                "\"PRICE\" TEXT NOT NULL ," + // 8: price
                "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_HOUR_DISABLED ON WTRDELIVERY_AREA_HOUR" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_HOUR_LAST_UPDATED ON WTRDELIVERY_AREA_HOUR" +
                " (\"LAST_UPDATED\");");
        // Each index covers a single column and none is UNIQUE, so many hour rows may share an
        // area id or weekday.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_HOUR_DELIVERY_AREA_ID ON WTRDELIVERY_AREA_HOUR" +
                " (\"DELIVERY_AREA_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_HOUR_DAY_OF_WEEK ON WTRDELIVERY_AREA_HOUR" +
                " (\"DAY_OF_WEEK\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS lets this run without error on a database where the table was never created.
        String sql = "DROP TABLE IF EXISTS \"WTRDELIVERY_AREA_HOUR\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRDeliveryAreaHour o) {
        WTRDeliveryAreaHour entity = (WTRDeliveryAreaHour) o;
        // The statement is reused across entities, so old bindings are cleared first; otherwise a
        // null name or description would keep the previous row's value instead of being written as
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.id;
        // A null id is left unbound and is read as NULL, so AUTOINCREMENT assigns the key; a
        // non-null id writes that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.disabled ? 1L: 0L);
        // lastUpdated must be non-null, because getTime on null throws NullPointerException.
        stmt.bindLong(3, entity.lastUpdated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Bind indices are the Properties ordinals plus one, so restaurantId goes to
        // DELIVERY_AREA_ID (ordinal 4, index 5), and endTime and startTime go to the seconds
        // columns at indices 7 and 10.
        stmt.bindLong(5, entity.restaurantId);
        stmt.bindLong(6, entity.dayOfWeek);
        stmt.bindLong(7, entity.endTime);
 
        String hourDescription = entity.description;
        if (hourDescription != null) {
            stmt.bindString(8, hourDescription);
        }
        // price has no null check, and Android's bindString rejects null, so an entity with a null
        // price cannot be saved; this matches the NOT NULL PRICE column.
        stmt.bindString(9, entity.price);
        stmt.bindLong(10, entity.startTime);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(WTRDeliveryAreaHour o) {
        WTRDeliveryAreaHour entity = (WTRDeliveryAreaHour) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTRDeliveryAreaHour readEntity(Cursor cursor, int offset) {
        // Columns are read at the fixed indices 0 to 9 in Properties order, so the cursor must
        // start with this table's columns; any non-zero value in column 1 reads as disabled.
        WTRDeliveryAreaHour entity = new WTRDeliveryAreaHour( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.getLong(4), // deliveryAreaId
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
    public final Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as a null key rather than 0, which matches the nullable Long id.
        if (cursor.isNull(0)) {
            return null;
        }
        return cursor.getLong(0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRDeliveryAreaHour o, long rowId) {
        ((WTRDeliveryAreaHour) o).id = rowId;
        // rowId is the key SQLite generated for _id, so after an insert the entity's id equals its
        // stored key.
        return rowId;
    }

    private RestaurantMenuDaoSession daoSession;


    @Override
    public final void attachEntity(WTRDeliveryAreaHour o) {
        WTRDeliveryAreaHour rtn = (WTRDeliveryAreaHour) o;
        // The base attach runs first; the entity then gets this session and the session's
        // deliveryAreaHourDao, and both stay null when the session is null.
        super.attachEntity(rtn);
        RestaurantMenuDaoSession daoSession = this.daoSession;
        rtn.session = daoSession;
        rtn.dao = daoSession != null ? daoSession.deliveryAreaHourDao : null;
    }

}
