/*
 * Maps WTROptionItemToSuboption link rows onto the WTROPTION_ITEMS_TO_SUBOPTIONS table. Each row
 * joins an option item id to an option id with a position. It follows the same greenDAO hook
 * sequence as the other DAOs: bindValues writes rows, readEntity and readKey read them back, and
 * updateKeyAfterInsert stores the generated id. The entity's sortOrder field is what lands in the
 * POSITION column, and readEntity passes that column back as the fourth constructor argument.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class WTROptionItemsToSuboptionsDao extends WTRAbstractDao<WTROptionItemToSuboption, Long> {

    public static final String TABLENAME = "WTROPTION_ITEMS_TO_SUBOPTIONS";

    /**
     * Properties of entity WTROptionItemToSuboption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Here OPTION_ITEM_ID comes before OPTION_ID, the reverse of WTROptionsToOptionItemsDao.
         * Bind and cursor indices must follow this file's own order.
         */
        public final static Property OptionItemId = new Property(1, long.class, "optionItemId", false, "OPTION_ITEM_ID");
        public final static Property OptionId = new Property(2, long.class, "optionId", false, "OPTION_ID");
        /**
         * Backed by the entity field sortOrder, not a field named position.
         */
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
    }

    private RestaurantMenuDaoSession daoSession;

    public WTROptionItemsToSuboptionsDao(DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Every column except _id is NOT NULL, so a link row always carries both ids and a
        // position.
        db.execSQL("CREATE TABLE " + constraint + "\"WTROPTION_ITEMS_TO_SUBOPTIONS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OPTION_ITEM_ID\" INTEGER NOT NULL ," + // 1: optionItemId
                "\"OPTION_ID\" INTEGER NOT NULL ," + // 2: optionId
                "\"POSITION\" INTEGER NOT NULL );"); // 3: position
        // Indexing both id columns allows lookups from either side of the link.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEMS_TO_SUBOPTIONS_OPTION_ITEM_ID ON WTROPTION_ITEMS_TO_SUBOPTIONS" +
                " (\"OPTION_ITEM_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTROPTION_ITEMS_TO_SUBOPTIONS_OPTION_ID ON WTROPTION_ITEMS_TO_SUBOPTIONS" +
                " (\"OPTION_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTROPTION_ITEMS_TO_SUBOPTIONS\"");
    }

    /** @inheritdoc */
    @Override
    public final void attachEntity(WTROptionItemToSuboption o) {
        WTROptionItemToSuboption entity = (WTROptionItemToSuboption) o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // Set to the session's optionItemsToSuboptionsDao, or null when there is no session.
        entity.wTROptionItemsToSuboptionsDao = daoSession != null ? daoSession.optionItemsToSuboptionsDao : null;
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, WTROptionItemToSuboption o) {
        WTROptionItemToSuboption entity = (WTROptionItemToSuboption) o;
        // Resets bindings left on the reused statement from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.id;
        // An unbound id lets SQLite's AUTOINCREMENT generate the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.optionItemId);
        stmt.bindLong(3, entity.optionId);
        // Bound at index 4, the POSITION column.
        stmt.bindLong(4, entity.sortOrder);
    }

    @Override
    public final Long getKey(WTROptionItemToSuboption o) {
        WTROptionItemToSuboption entity = (WTROptionItemToSuboption) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public final WTROptionItemToSuboption readEntity(Cursor cursor, int offset) {
        // Reads fixed indices 0 to 3 in Property order, without adding offset.
        WTROptionItemToSuboption entity = new WTROptionItemToSuboption( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // optionItemId
            cursor.getLong(2), // optionId
            cursor.getInt(3) // position
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTROptionItemToSuboption o, long rowId) {
        ((WTROptionItemToSuboption) o).id = rowId;
        // Storing the row id on the entity lets later updates and deletes find the same row.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column 0, the same index readEntity reads id from.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

}
