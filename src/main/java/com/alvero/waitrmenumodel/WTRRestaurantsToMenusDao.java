package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "WTRRESTAURANTS_TO_MENUS".
*/
public class WTRRestaurantsToMenusDao extends WTRAbstractDao<WTRRestaurantsToMenus, Long> {

    /**
     * The leading numbers in Properties, the column order in createTable and the cursor indices in
     * readEntity(Cursor, int) must all agree. Bind indices are one higher; for example, menuId is column 2 and
     * bind index 3.
     */
    public static final String TABLENAME = "WTRRESTAURANTS_TO_MENUS";

    /**
     * Properties of entity WTRRestaurantsToMenus.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property RestaurantId = new de.greenrobot.dao.Property(1, long.class, "restaurantId", false, "RESTAURANT_ID");
        public final static de.greenrobot.dao.Property MenuId = new de.greenrobot.dao.Property(2, long.class, "menuId", false, "MENU_ID");
        public final static de.greenrobot.dao.Property Position = new de.greenrobot.dao.Property(3, int.class, "position", false, "POSITION");
    };

    private RestaurantMenuDaoSession session;

    public WTRRestaurantsToMenusDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("").append("\"").append(TABLENAME).append("\" (");
        // AUTOINCREMENT keeps SQLite from handing out the id of a deleted row again.
        sql.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        sql.append("\"RESTAURANT_ID\" INTEGER NOT NULL ,"); // 1: restaurantId
        sql.append("\"MENU_ID\" INTEGER NOT NULL ,"); // 2: menuId
        sql.append("\"POSITION\" INTEGER NOT NULL );"); // 3: position
        db.execSQL(sql.toString());
        // Both link columns are indexed, so rows can be looked up by restaurant or by menu.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("")
                .append("IDX_WTRRESTAURANTS_TO_MENUS_RESTAURANT_ID ON WTRRESTAURANTS_TO_MENUS")
                .append(" (\"RESTAURANT_ID\");").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("")
                .append("IDX_WTRRESTAURANTS_TO_MENUS_MENU_ID ON WTRRESTAURANTS_TO_MENUS")
                .append(" (\"MENU_ID\");").toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTRRESTAURANTS_TO_MENUS\"");
    }

    /** Binds the entity's values to the insert statement. */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRRestaurantsToMenus entity) {
        // Removes bindings left over from the previous entity when the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.id;
        // When id is null, parameter 1 stays unbound and inserts as NULL, so SQLite assigns the
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.restaurantId);
        stmt.bindLong(3, entity.menuId);
        // The int position is widened to long; readEntity(Cursor, int) reads it back with getInt.
        stmt.bindLong(4, entity.position);
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(WTRRestaurantsToMenus entity) {
        // This also returns null for an entity not yet inserted, since id is a nullable Long.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override    
    public final Long updateKeyAfterInsert(WTRRestaurantsToMenus entity, long rowId) {
        // This replaces any id already set on the entity.
        entity.id = rowId;
        return rowId;
    }
    
    /** Reads the key from the current cursor row. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    
    
    /** Reads an entity from the current cursor row. */
    @Override
    public final WTRRestaurantsToMenus readEntity(Cursor cursor, int offset) {
        // Only id is checked for NULL; the remaining columns are declared NOT NULL.
        WTRRestaurantsToMenus entity = new WTRRestaurantsToMenus( //
            cursor.isNull(0) ? null : cursor.getLong(0), // id
            cursor.getLong(1), // restaurantId
            cursor.getLong(2), // menuId
            cursor.getInt(3) // position
        );
        return entity;
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    public final void attachEntity(WTRRestaurantsToMenus entity) {
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.session;
        entity.daoSession = session;
        // If the session is null, myDao is left null too.
        entity.myDao = session != null ? session.restaurantsToMenusDao : null;
    }

}
