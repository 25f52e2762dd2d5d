/*
 * Maps WTRBeacon to the SQLite table WTRBEACON through greenDAO. Write and read positions follow
 * one fixed column order, from id at 0 to minor at 6. createTable builds the table and its
 * indexes. bindValues writes an entity into an insert or update statement, and readEntity and
 * readKey rebuild an entity or its key from a cursor row. updateKeyAfterInsert copies the new row
 * id back into the entity, and attachEntity links it to this DAO's session.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "WTRBEACON".
 */
public class WTRBeaconDao extends WTRAbstractDao<WTRBeacon, Long> {

    public static final String TABLENAME = "WTRBEACON";

    /**
     * Properties of entity WTRBeacon.
     */
    public static class Properties {
        /**
         * Each Property's ordinal equals the column's position in createTable and is one less than
         * its bind index in bindValues. The true flag marks id as the primary key, stored in
         * column "_id".
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property lastUpdated = new de.greenrobot.dao.Property(2, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property restaurantId = new de.greenrobot.dao.Property(4, long.class, "restaurantId", false, "RESTAURANT_ID");
        public final static de.greenrobot.dao.Property major = new de.greenrobot.dao.Property(5, int.class, "major", false, "MAJOR");
        public final static de.greenrobot.dao.Property minor = new de.greenrobot.dao.Property(6, int.class, "minor", false, "MINOR");
    }

    private RestaurantMenuDaoSession daoSession;


    /**
     * Keeps its own reference to the session so that attachEntity can hand it to entities.
     */
    public WTRBeaconDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Has no IF NOT EXISTS clause, so SQLite raises an error if the table already exists;
        // dropTable clears it first. DISABLED is stored as 0/1 and LAST_UPDATED as epoch
        // milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRBEACON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"RESTAURANT_ID\" INTEGER NOT NULL ," + // 4: restaurantId
                "\"MAJOR\" INTEGER NOT NULL ," + // 5: major
                "\"MINOR\" INTEGER NOT NULL );"); // 6: minor
        // Adds indexes on the key, the disabled flag, the update time and the restaurant id.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRBEACON__id ON WTRBEACON" +
                " (\"_id\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRBEACON_DISABLED ON WTRBEACON" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRBEACON_LAST_UPDATED ON WTRBEACON" +
                " (\"LAST_UPDATED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRBEACON_RESTAURANT_ID ON WTRBEACON" +
                " (\"RESTAURANT_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"WTRBEACON\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRBeacon o) {
        WTRBeacon entity = (WTRBeacon) o;
        // Bindings are cleared first, so a parameter that is skipped below, such as a null name,
        // is sent as SQL NULL rather than a value from an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.disabled ? 1L: 0L);
        // LAST_UPDATED is NOT NULL, so lastUpdated must be set before saving.
        stmt.bindLong(3, entity.lastUpdated.getTime());

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.restaurantId);
        stmt.bindLong(6, entity.major);
        stmt.bindLong(7, entity.minor);
    }

    @Override
    public final Long getKey(WTRBeacon o) {
        WTRBeacon entity = (WTRBeacon) o;
        // Returns the primitive id boxed, or null only when the entity itself is null.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTRBeacon readEntity(Cursor cursor, int offset) {
        // Reads columns at fixed positions 0 to 6, in the order createTable declares them. Any
        // non-zero DISABLED value reads as true.
        WTRBeacon entity = new WTRBeacon( //
                cursor.getLong(0), // id
                cursor.getShort(1) != 0, // disabled
                new java.util.Date(cursor.getLong(2)), // lastUpdated
                cursor.isNull(3) ? null : cursor.getString(3), // name
                cursor.getLong(4), // restaurantId
                cursor.getInt(5), // major
                cursor.getInt(6) // minor
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRBeacon o, long rowId) {
        ((WTRBeacon) o).id = rowId;
        // Because _id is declared INTEGER PRIMARY KEY, SQLite makes it the rowid, so the inserted
        // row id is the entity's key.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(WTRBeacon o) {
        WTRBeacon entity = (WTRBeacon) o;
        // The base class attaches the entity first; then the entity receives this DAO's session
        // and the session's beaconDao, or null for both when there is no session.
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.daoSession;
        entity.session = session;
        entity.dao = session != null ? session.beaconDao : null;
    }

}
