/*
 * Stores links between menu groups and menu items in the WTRMENU_GROUPS_TO_MENU_ITEMS table, where
 * each row holds a group id, an item id and an int position. createTable builds the table with
 * indexes on both id columns, so links can be looked up from the group side or from the item side.
 * bindValues, readEntity and readKey convert between rows and entities by fixed positions: bind
 * parameters 1 to 4 and cursor columns 0 to 3. updateKeyAfterInsert copies a generated _id back,
 * and attachEntity ties each link to the shared RestaurantMenuDaoSession.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "WTRMENU_GROUPS_TO_MENU_ITEMS".
*/
public class WTRMenuGroupsToMenuItemsDao extends WTRAbstractDao<WTRMenuGroupsToMenuItems, Long> {

    public static final String TABLENAME = "WTRMENU_GROUPS_TO_MENU_ITEMS";

    /**
     * Properties of entity WTRMenuGroupsToMenuItems.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property MenuGroupId = new de.greenrobot.dao.Property(1, long.class, "menuGroupId", false, "MENU_GROUP_ID");
        public final static de.greenrobot.dao.Property MenuItemId = new de.greenrobot.dao.Property(2, long.class, "menuItemId", false, "MENU_ITEM_ID");
        public final static de.greenrobot.dao.Property Position = new de.greenrobot.dao.Property(3, int.class, "position", false, "POSITION");
    };

    private RestaurantMenuDaoSession daoSession;

    public WTRMenuGroupsToMenuItemsDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // Nothing in this schema makes a (MENU_GROUP_ID, MENU_ITEM_ID) pair unique, so the same
        // item can be linked to one group more than once.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_GROUPS_TO_MENU_ITEMS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MENU_GROUP_ID\" INTEGER NOT NULL ," + // 1: menuGroupId
                "\"MENU_ITEM_ID\" INTEGER NOT NULL ," + // 2: menuItemId
                "\"POSITION\" INTEGER NOT NULL );"); // 3: position
        // One index per id column serves lookups from either end of the link.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUPS_TO_MENU_ITEMS_MENU_GROUP_ID ON WTRMENU_GROUPS_TO_MENU_ITEMS" +
                " (\"MENU_GROUP_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUPS_TO_MENU_ITEMS_MENU_ITEM_ID ON WTRMENU_GROUPS_TO_MENU_ITEMS" +
                " (\"MENU_ITEM_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTRMENU_GROUPS_TO_MENU_ITEMS\"");
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuGroupsToMenuItems o) {
        WTRMenuGroupsToMenuItems entity = (WTRMenuGroupsToMenuItems) o;
        // Clearing means a null id leaves position 1 as NULL instead of carrying over the previous
        // link's id, so SQLite generates a new one.
        stmt.clearBindings();
 
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.menuGroupId);
        stmt.bindLong(3, entity.menuItemId);
        // The position is stored as given, with no check for gaps or repeats within a group.
        stmt.bindLong(4, entity.position);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(WTRMenuGroupsToMenuItems o) {
        WTRMenuGroupsToMenuItems entity = (WTRMenuGroupsToMenuItems) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final Long updateKeyAfterInsert(WTRMenuGroupsToMenuItems o, long rowId) {
        ((WTRMenuGroupsToMenuItems) o).id = rowId;
        return rowId;
    }    

    /** @inheritdoc */
    @Override
    public final WTRMenuGroupsToMenuItems readEntity(Cursor cursor, int offset) {
        // Only the id column is checked for NULL; the three NOT NULL columns are read directly.
        WTRMenuGroupsToMenuItems entity = new WTRMenuGroupsToMenuItems( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // menuGroupId
            cursor.getLong(2), // menuItemId
            cursor.getInt(3) // position
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id, matching readEntity's handling of column 0.
        if (cursor.isNull(0)) {
            return null;
        }
        return cursor.getLong(0);
    }
    
    /** @inheritdoc */
    @Override
    public final void attachEntity(WTRMenuGroupsToMenuItems o) {
        WTRMenuGroupsToMenuItems entity = (WTRMenuGroupsToMenuItems) o;
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        // Leaves myDao null when there is no session.
        entity.myDao = daoSession != null ? daoSession.menuGroupsToMenuItemsDao : null;
    }

}
