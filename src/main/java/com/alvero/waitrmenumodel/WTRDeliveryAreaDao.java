/*
 * Maps WTRDeliveryArea to the SQLite table WTRDELIVERY_AREA through greenDAO, using six columns in
 * a fixed order from id at 0 to Y_COORDINATE_STRING at 5. It follows the same path as the beacon
 * DAO: it creates the table and indexes, binds entity fields to a statement by column position,
 * and rebuilds entities and keys from cursor rows. After an insert it copies the row id back into
 * the entity, and on attach it links the entity to this DAO's session. Here the entity's field
 * names differ from the column names.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "WTRDELIVERY_AREA".
 */
public class WTRDeliveryAreaDao extends WTRAbstractDao<WTRDeliveryArea, Long> {

    public static final String TABLENAME = "WTRDELIVERY_AREA";

    /**
     * Properties of entity WTRDeliveryArea.
     */
    public static class Properties {
        /**
         * Ordinals match the column order in createTable and readEntity. id is the primary key,
         * stored in "_id".
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property lastUpdated = new de.greenrobot.dao.Property(2, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property xCoordinateString = new de.greenrobot.dao.Property(4, String.class, "xCoordinateString", false, "X_COORDINATE_STRING");
        public final static de.greenrobot.dao.Property yCoordinateString = new de.greenrobot.dao.Property(5, String.class, "yCoordinateString", false, "Y_COORDINATE_STRING");
    }

    private RestaurantMenuDaoSession daoSession;


    public WTRDeliveryAreaDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Fails if the table already exists, as there is no IF NOT EXISTS clause. Only NAME and
        // the two coordinate columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRDELIVERY_AREA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"X_COORDINATE_STRING\" TEXT," + // 4: xCoordinateString
                "\"Y_COORDINATE_STRING\" TEXT);"); // 5: yCoordinateString
        // Indexes cover the key, the disabled flag and the update time; unlike the beacon table
        // there is no restaurant index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA__id ON WTRDELIVERY_AREA" +
                " (\"_id\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_DISABLED ON WTRDELIVERY_AREA" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRDELIVERY_AREA_LAST_UPDATED ON WTRDELIVERY_AREA" +
                " (\"LAST_UPDATED\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"WTRDELIVERY_AREA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRDeliveryArea o) {
        WTRDeliveryArea entity = (WTRDeliveryArea) o;
        // Clearing first makes any null string skipped below bind as SQL NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.id);
        // The stored flag comes from entity.enabled and is written as 1 or 0 into DISABLED. The
        // next line writes entity.date as epoch milliseconds into LAST_UPDATED, so date must be
        // set.
        stmt.bindLong(2, entity.enabled ? 1L: 0L);
        stmt.bindLong(3, entity.date.getTime());

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        // X_COORDINATE_STRING is filled from entity.code, and the next block fills
        // Y_COORDINATE_STRING from entity.description; both are bound only when non-null.
        String xCoordinateString = entity.code;
        if (xCoordinateString != null) {
            stmt.bindString(5, xCoordinateString);
        }
 
        String yCoordinateString = entity.description;
        if (yCoordinateString != null) {
            stmt.bindString(6, yCoordinateString);
        }
    }

    @Override
    public final Long getKey(WTRDeliveryArea o) {
        WTRDeliveryArea entity = (WTRDeliveryArea) o;
        // Returns the boxed id, or null only for a null entity.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTRDeliveryArea readEntity(Cursor cursor, int offset) {
        // Passes the six columns to the entity's constructor in table order, reading positions 0
        // to 5. Any non-zero DISABLED reads as true, and a NULL text column reads as null.
        WTRDeliveryArea entity = new WTRDeliveryArea( //
            cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new java.util.Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.isNull(4) ? null : cursor.getString(4), // xCoordinateString
            cursor.isNull(5) ? null : cursor.getString(5) // yCoordinateString
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRDeliveryArea o, long rowId) {
        ((WTRDeliveryArea) o).id = rowId;
        // _id is an INTEGER PRIMARY KEY and therefore SQLite's rowid, so the row id becomes the
        // entity's key.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(WTRDeliveryArea o) {
        WTRDeliveryArea entity = (WTRDeliveryArea) o;
        // After the base attach, the entity gets this DAO's session in daoSession and the
        // session's deliveryAreaDao in myDao, or null for both without a session.
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.daoSession;
        entity.daoSession = session;
        entity.myDao = session != null ? session.deliveryAreaDao : null;
    }

}
