/*
 * Maps WTROptionToOptionItem link rows onto the WTROPTIONS_TO_OPTION_ITEMS table. Each row ties an
 * option id to an option item id with a position. bindValues writes the entity, readEntity and
 * readKey read it back, and updateKeyAfterInsert copies the generated id onto the entity. The
 * entity field sortOrder is stored in the POSITION column.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class WTROptionsToOptionItemsDao extends WTRAbstractDao<WTROptionToOptionItem, Long> {

    public static final String TABLENAME = "WTROPTIONS_TO_OPTION_ITEMS";

    /**
     * Properties of entity WTROptionToOptionItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * OPTION_ID comes before OPTION_ITEM_ID here, the reverse of
         * WTROptionItemsToSuboptionsDao. Copying bind or read code between the two would swap the
         * ids.
         */
        public final static Property OptionId = new Property(1, long.class, "optionId", false, "OPTION_ID");
        public final static Property OptionItemId = new Property(2, long.class, "optionItemId", false, "OPTION_ITEM_ID");
        /**
         * Backed by the entity field sortOrder.
         */
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
    }

    private RestaurantMenuDaoSession daoSession;

    public WTROptionsToOptionItemsDao(DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Both id columns and POSITION are NOT NULL. Only _id is left for SQLite to fill.
        db.execSQL("CREATE TABLE " + constraint + "\"WTROPTIONS_TO_OPTION_ITEMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OPTION_ID\" INTEGER NOT NULL ," + // 1: optionId
                "\"OPTION_ITEM_ID\" INTEGER NOT NULL ," + // 2: optionItemId
                "\"POSITION\" INTEGER NOT NULL );"); // 3: position
        // One index per id column supports lookups by option or by option item.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTIONS_TO_OPTION_ITEMS_OPTION_ID ON WTROPTIONS_TO_OPTION_ITEMS" +
                " (\"OPTION_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTIONS_TO_OPTION_ITEMS_OPTION_ITEM_ID ON WTROPTIONS_TO_OPTION_ITEMS" +
                " (\"OPTION_ITEM_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTROPTIONS_TO_OPTION_ITEMS\"");
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(WTROptionToOptionItem o) {
        WTROptionToOptionItem entity = (WTROptionToOptionItem) o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // Set to the session's optionsToOptionItemsDao, or null when there is no session.
        entity.wTROptionsToOptionItemsDao = daoSession != null ? daoSession.optionsToOptionItemsDao : null;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WTROptionToOptionItem o) {
        WTROptionToOptionItem entity = (WTROptionToOptionItem) o;
        // Clears values left from the previous bind on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.id;
        // A null id stays unbound, so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.optionId);
        stmt.bindLong(3, entity.optionItemId);
        // Bound at index 4, the POSITION column.
        stmt.bindLong(4, entity.sortOrder);
    }

    @Override
    public final Long getKey(WTROptionToOptionItem o) {
        WTROptionToOptionItem entity = (WTROptionToOptionItem) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTROptionToOptionItem readEntity(Cursor cursor, int offset) {
        // Reads columns 0 to 3 at fixed indices, without adding offset.
        WTROptionToOptionItem entity = new WTROptionToOptionItem( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // optionId
            cursor.getLong(2), // optionItemId
            cursor.getInt(3) // position
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTROptionToOptionItem o, long rowId) {
        ((WTROptionToOptionItem) o).id = rowId;
        // The generated row id becomes both the entity id and the returned key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column 0, the same index readEntity reads id from.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

}
