/*
 * Maps WTRMenuItemOption entities to and from the WTRMENU_ITEMS_TO_OPTIONS table. Each row pairs a
 * menu item id with an option id and an integer position. createTable and dropTable manage the
 * schema. bindValues writes an entity into a statement, and readEntity and readKey rebuild one
 * from a cursor. updateKeyAfterInsert copies the generated row id back into the entity. Column
 * order is shared by createTable, Properties, bindValues and readEntity, so a new or moved column
 * must change all four together.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table WTRMENU_ITEMS_TO_OPTIONS.
*/
public class WTRMenuItemsToOptionsDao extends WTRAbstractDao<WTRMenuItemOption, Long> {

    public static final String TABLENAME = "WTRMENU_ITEMS_TO_OPTIONS";
    /**
     * Copied into each entity by attachEntity, which guards against it being null.
     */
    private RestaurantMenuDaoSession daoSession;


    /** 
     * Properties of entity WTRMenuItemOption.
    */
    public static class Properties {
        /**
         * Each Property's ordinal is the cursor column readEntity reads and is one less than the
         * statement index bindValues uses. Only id is marked as the primary key.
         */
        public final static de.greenrobot.dao.Property idProperty = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property MenuItemId = new de.greenrobot.dao.Property(1, long.class, "menuItemId", false, "MENU_ITEM_ID");
        public final static de.greenrobot.dao.Property OptionId = new de.greenrobot.dao.Property(2, long.class, "optionId", false, "OPTION_ID");
        public final static de.greenrobot.dao.Property Position = new de.greenrobot.dao.Property(3, int.class, "position", false, "POSITION");
    };


    public WTRMenuItemsToOptionsDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // With an empty constraint the statements run as plain CREATE TABLE and CREATE INDEX, so
        // SQLite rejects them if the table or an index already exists. Call this on a fresh
        // database or after dropTable.
        String constraint = "";
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_ITEMS_TO_OPTIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MENU_ITEM_ID\" INTEGER NOT NULL ," + // 1: menuItemId
                "\"OPTION_ID\" INTEGER NOT NULL ," + // 2: optionId
                "\"POSITION\" INTEGER NOT NULL );"); // 3: position
        // Separate indexes on MENU_ITEM_ID and OPTION_ID let lookups from either side of the link
        // use an index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEMS_TO_OPTIONS_MENU_ITEM_ID ON WTRMENU_ITEMS_TO_OPTIONS" +
                " (\"MENU_ITEM_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEMS_TO_OPTIONS_OPTION_ID ON WTRMENU_ITEMS_TO_OPTIONS" +
                " (\"OPTION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"WTRMENU_ITEMS_TO_OPTIONS\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuItemOption entity) {
        // Clearing first leaves any parameter not bound below as NULL instead of a value from an
        // earlier bind.
        stmt.clearBindings();
 
        Long id = entity.id;
        // A null id leaves parameter 1 NULL, so AUTOINCREMENT assigns the key, and
        // updateKeyAfterInsert then stores it in the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.menuItemId);
        stmt.bindLong(3, entity.optionId);
        // The entity's sortOrder field fills the POSITION column, and readEntity passes that
        // column back as the constructor's last argument.
        stmt.bindLong(4, entity.sortOrder);
    }

    /** Reads the primary key from the first column, or null if it is empty. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    

    /** Reads an entity from the current row of the cursor. */
    @Override
    public final WTRMenuItemOption readEntity(Cursor cursor, int offset) {
        WTRMenuItemOption entity = new WTRMenuItemOption( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // menuItemId
            cursor.getLong(2), // optionId
            cursor.getInt(3) // position
        );
        return entity;
    }
    
    @Override
    public final Long updateKeyAfterInsert(WTRMenuItemOption entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, SQLite's rowid is the _id value, so this is the key
        // the new row received.
        entity.id = rowId;
        return rowId;
    }
    
    @Override
    public final Long getKey(WTRMenuItemOption entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public final void attachEntity(WTRMenuItemOption entity) {
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.wTRMenuItemsToOptionsDao = daoSession != null ? daoSession.menuItemsToOptionsDao : null;
    }

}
