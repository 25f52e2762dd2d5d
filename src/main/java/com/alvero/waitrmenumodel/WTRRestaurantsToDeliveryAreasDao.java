package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Join table linking a restaurant to a delivery area, with a position for ordering. Neither link
 * column is unique, so the schema accepts the same pair more than once.
 */
public class WTRRestaurantsToDeliveryAreasDao extends WTRAbstractDao<WTRRestaurantsToDeliveryAreas, Long> {
    public static final String TABLENAME = "WTRRESTAURANTS_TO_DELIVERY_AREAS";

    private RestaurantMenuDaoSession session;

    public static class Properties {
        /**
         * The leading numbers must match the column order in createTable and the cursor indices in
         * readEntity(Cursor, int). Statement bind indices are one higher; for example, position is column 3 and
         * bind index 4.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property restaurantId = new de.greenrobot.dao.Property(1, long.class, "restaurantId", false, "RESTAURANT_ID");
        public final static de.greenrobot.dao.Property deliveryAreaId = new de.greenrobot.dao.Property(2, long.class, "deliveryAreaId", false, "DELIVERY_AREA_ID");
        public final static de.greenrobot.dao.Property position = new de.greenrobot.dao.Property(3, int.class, "position", false, "POSITION");
    };

    public WTRRestaurantsToDeliveryAreasDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("").append("\"").append(TABLENAME).append("\" (");
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
        sql.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        sql.append("\"RESTAURANT_ID\" INTEGER NOT NULL ,"); // 1: restaurantId
        sql.append("\"DELIVERY_AREA_ID\" INTEGER NOT NULL ,"); // 2: deliveryAreaId
        sql.append("\"POSITION\" INTEGER NOT NULL );"); // 3: position
        db.execSQL(sql.toString());
        // There is one index per link column, so rows can be found from either the restaurant side
        // or the delivery area side.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("")
                .append("IDX_WTRRESTAURANTS_TO_DELIVERY_AREAS_RESTAURANT_ID ON WTRRESTAURANTS_TO_DELIVERY_AREAS").append(" (\"RESTAURANT_ID\");").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("")
                .append("IDX_WTRRESTAURANTS_TO_DELIVERY_AREAS_DELIVERY_AREA_ID ON WTRRESTAURANTS_TO_DELIVERY_AREAS").append(" (\"DELIVERY_AREA_ID\");").toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTRRESTAURANTS_TO_DELIVERY_AREAS\"");
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public final Long getKey(WTRRestaurantsToDeliveryAreas entity) {
        // This is also null for an entity that has not been inserted yet, because id is a nullable
        // Long.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    public final Long updateKeyAfterInsert(WTRRestaurantsToDeliveryAreas entity, long rowId) {
        // This overwrites any id the entity already held.
        entity.id = rowId;
        return rowId;
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final WTRRestaurantsToDeliveryAreas readEntity(Cursor cursor, int offset) {
        // Only id is checked for NULL; the other three columns are NOT NULL and are read directly.
        WTRRestaurantsToDeliveryAreas entity = new WTRRestaurantsToDeliveryAreas( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.getLong(1), // restaurantId
                cursor.getLong(2), // deliveryAreaId
                cursor.getInt(3) // position
        );
        return entity;
    }

    /** Reads the key from the current cursor row. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** Binds the entity's values to the insert statement. */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRRestaurantsToDeliveryAreas entity) {
        // Clears values left from a previous entity when the statement is reused.
        stmt.clearBindings();

        Long id = entity.id;
        // With no id bound, parameter 1 stays NULL and SQLite assigns the next key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.restaurantId);
        stmt.bindLong(3, entity.deliveryAreaId);
        // The int position is widened to long here and read back with getInt.
        stmt.bindLong(4, entity.position);
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    public final void attachEntity(WTRRestaurantsToDeliveryAreas entity) {
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.session;
        entity.daoSession = session;
        // A null session also leaves myDao null.
        entity.myDao = session != null ? session.restaurantsToDeliveryAreasDao : null;
    }

}
