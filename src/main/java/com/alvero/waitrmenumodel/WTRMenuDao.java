/*
 * Maps WTRMenu entities to the WTRMENU table for greenDAO, following the same pattern as
 * WTRDeliveryAreaHourDao: Properties lists the columns, createTable and dropTable manage the
 * schema, bindValues and readEntity convert between entity and row, and attachEntity gives loaded
 * menus the session their lazy getters need. Unlike the delivery-hour table, the key is a plain
 * long id supplied by the caller, such as the id parsed from JSON by WTRMenu's constructor.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

public class WTRMenuDao extends WTRAbstractDao<WTRMenu, Long> {

    public static final String TABLENAME = "WTRMENU";

    /**
     * Properties of entity WTRMenu.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * Id is a primitive long, so it is always bound and can never be null; a menu made with
         * the no-argument constructor binds 0.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property LastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property DurationName = new de.greenrobot.dao.Property(4, String.class, "durationName", false, "DURATION_NAME");
        public final static de.greenrobot.dao.Property Note = new de.greenrobot.dao.Property(5, String.class, "note", false, "NOTE");
    }


    public WTRMenuDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // _id is NOT NULL and has no AUTOINCREMENT, so each insert writes the entity's own id, and
        // a plain insert of an id that already exists fails the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"DURATION_NAME\" TEXT," + // 4: durationName
                "\"NOTE\" TEXT);"); // 5: note
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU__id ON WTRMENU" +
                " (\"_id\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_DISABLED ON WTRMENU" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_LAST_UPDATED ON WTRMENU" +
                " (\"LAST_UPDATED\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"WTRMENU\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenu o) {
        WTRMenu entity = (WTRMenu) o;
        // The statement is reused, so a null name, durationName or note would otherwise keep the
        // previous menu's bound text instead of becoming NULL.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.disabled ? 1L: 0L);
        // lastUpdated must be set, because getTime on null throws; fromJson always sets it.
        stmt.bindLong(3, entity.lastUpdated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String durationName = entity.durationName;
        if (durationName != null) {
            stmt.bindString(5, durationName);
        }
 
        String note = entity.note;
        if (note != null) {
            stmt.bindString(6, note);
        }
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(WTRMenu o) {
        WTRMenu entity = (WTRMenu) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTRMenu readEntity(Cursor cursor, int offset) {
        // Reads the fixed indices 0 to 5 in Properties order; nullable text columns come back as
        // null, and any non-zero DISABLED value reads as true.
        WTRMenu entity = new WTRMenu( //
            cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.isNull(4) ? null : cursor.getString(4), // durationName
            cursor.isNull(5) ? null : cursor.getString(5) // note
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Never returns null, which matches the NOT NULL _id column.
        return cursor.getLong(0);
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRMenu o, long rowId) {
        ((WTRMenu) o).id = rowId;
        // Because _id is an INTEGER PRIMARY KEY, the row id SQLite reports equals the id bound at
        // index 1.
        return rowId;
    }

    private RestaurantMenuDaoSession daoSession;


    @Override
    public final void attachEntity(WTRMenu o) {
        WTRMenu rtn = (WTRMenu) o;
        super.attachEntity(rtn);
        RestaurantMenuDaoSession daoSession = this.daoSession;
        // This session is what lets getHours, getRestaurants and getMenuGroups run instead of
        // throwing DaoException.
        rtn.daoSession = daoSession;
        rtn.myDao = daoSession != null ? daoSession.menuDao : null;
    }

}
