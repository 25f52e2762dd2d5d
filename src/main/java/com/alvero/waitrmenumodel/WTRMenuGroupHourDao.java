/*
 * Maps WTRMenuGroupHour slots to the WTRMENU_GROUP_HOUR table. createTable and dropTable manage
 * the schema, and bindValues and readEntity convert between entity fields and statement parameters
 * or cursor columns. updateKeyAfterInsert writes a generated row id back into the entity.
 * findByMenuGroupId lists the slots of one menu group through a query that is built once and then
 * reused with a fresh parameter on each call. attachEntity links each entity to the shared
 * RestaurantMenuDaoSession so that it can reach this DAO.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

/**
 * DAO for table "WTRMENU_GROUP_HOUR".
 */
public class WTRMenuGroupHourDao extends WTRAbstractDao<WTRMenuGroupHour, Long> {

    public static final String TABLENAME = "WTRMENU_GROUP_HOUR";

    /**
     * Properties of entity WTRMenuGroupHour.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Declared as Long rather than long because the id may be null until the database assigns
         * one.
         */
        public final static de.greenrobot.dao.Property id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property lastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        /**
         * The column that findByMenuGroupId filters on.
         */
        public final static de.greenrobot.dao.Property MenuGroupId = new de.greenrobot.dao.Property(4, long.class, "menuGroupId", false, "MENU_GROUP_ID");
        public final static de.greenrobot.dao.Property dayOfWeek = new de.greenrobot.dao.Property(5, int.class, "dayOfWeek", false, "DAY_OF_WEEK");
        public final static de.greenrobot.dao.Property endTimeInSeconds = new de.greenrobot.dao.Property(6, int.class, "endTimeInSeconds", false, "END_TIME_IN_SECONDS");
        public final static de.greenrobot.dao.Property hourDescription = new de.greenrobot.dao.Property(7, String.class, "hourDescription", false, "HOUR_DESCRIPTION");
        public final static de.greenrobot.dao.Property price = new de.greenrobot.dao.Property(8, String.class, "price", false, "PRICE");
        public final static de.greenrobot.dao.Property startTimeInSeconds = new de.greenrobot.dao.Property(9, int.class, "startTimeInSeconds", false, "START_TIME_IN_SECONDS");
    }

    /**
     * Built lazily on the first findByMenuGroupId call and shared after that, under the lock on
     * this DAO.
     */
    private de.greenrobot.dao.query.Query<WTRMenuGroupHour> hourQuery;
    private RestaurantMenuDaoSession daoSession;

    public WTRMenuGroupHourDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db) {
        String constraint = "";
        // AUTOINCREMENT lets SQLite generate _id when position 1 is left unbound; PRICE is NOT
        // NULL, while NAME and HOUR_DESCRIPTION may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_GROUP_HOUR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"MENU_GROUP_ID\" INTEGER NOT NULL ," + // 4: menuGroupId
                "\"DAY_OF_WEEK\" INTEGER NOT NULL ," + // 5: dayOfWeek
                "\"END_TIME_IN_SECONDS\" INTEGER NOT NULL ," + // 6: endTimeInSeconds
                "\"HOUR_DESCRIPTION\" TEXT," + // 7: hourDescription
                "\"PRICE\" TEXT NOT NULL ," + // 8: price
                "\"START_TIME_IN_SECONDS\" INTEGER NOT NULL );"); // 9: startTimeInSeconds
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_HOUR_DISABLED ON WTRMENU_GROUP_HOUR" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_HOUR_LAST_UPDATED ON WTRMENU_GROUP_HOUR" +
                " (\"LAST_UPDATED\");");
        // Indexing MENU_GROUP_ID lets findByMenuGroupId look up one group's slots without scanning
        // the whole table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_HOUR_MENU_GROUP_ID ON WTRMENU_GROUP_HOUR" +
                " (\"MENU_GROUP_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_HOUR_DAY_OF_WEEK ON WTRMENU_GROUP_HOUR" +
                " (\"DAY_OF_WEEK\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"WTRMENU_GROUP_HOUR\"");
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuGroupHour o) {
        WTRMenuGroupHour entity = (WTRMenuGroupHour) o;
        // Clearing drops the previous entity's values, so any parameter skipped below, such as a
        // null id or name, is sent as NULL.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            // When id is null, position 1 stays NULL and the database generates the key, which
            // updateKeyAfterInsert then copies into the entity.
            stmt.bindLong(1, id);
        }
        // disabled is stored as 1 or 0.
        stmt.bindLong(2, entity.disabled ? 1l : 0l);
        // Epoch milliseconds; a null lastUpdated throws NullPointerException here.
        stmt.bindLong(3, entity.lastUpdated.getTime());

        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.menuGroupId);
        stmt.bindLong(6, entity.dayOfWeek);
        stmt.bindLong(7, entity.endTimeInSeconds);

        String hourDescription = entity.hourDescription;
        if (hourDescription != null) {
            stmt.bindString(8, hourDescription);
        }
        // There is no null check here, and SQLiteStatement.bindString throws
        // IllegalArgumentException on null, so price must be set before saving.
        stmt.bindString(9, entity.price);
        stmt.bindLong(10, entity.startTimeInSeconds);
    }

    @Override
    public final Long getKey(WTRMenuGroupHour o) {
        WTRMenuGroupHour entity = (WTRMenuGroupHour) o;
        if (entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public final WTRMenuGroupHour readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order, which is the column order, and column 6 is
        // endTimeInSeconds; only the id, name and description columns get isNull checks, because
        // the others are NOT NULL.
        WTRMenuGroupHour entity = new WTRMenuGroupHour( //
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.getShort(1) != 0, // disabled
                new java.util.Date(cursor.getLong(2)), // lastUpdated
                cursor.isNull(3) ? null : cursor.getString(3), // name
                cursor.getLong(4), // menuGroupId
                cursor.getInt(5), // dayOfWeek
                cursor.getInt(6),
                cursor.isNull(7) ? null : cursor.getString(7), // hourDescription
                cursor.getString(8), // price
                cursor.getInt(9) // startTimeInSeconds
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(WTRMenuGroupHour o, long rowId) {
        ((WTRMenuGroupHour) o).id = rowId;
        // Returns the same rowId that was just stored in the entity.
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Mirrors readEntity, which maps a NULL column 0 to a null id.
        if (cursor.isNull(0)) {
            return null;
        }
        return cursor.getLong(0);
    }

    /** Query for the hours that belong to one menu group. */
    public final List<WTRMenuGroupHour> findByMenuGroupId(long menuGroupId) {
        // The lock only guards building hourQuery once. The id is then bound at position 0 on the
        // object returned by hourQuery.forCurrentThread(), not on the shared hourQuery itself.
        synchronized (this) {
            if (hourQuery == null) {
                de.greenrobot.dao.query.QueryBuilder queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0, and the real id is filled in
                // on each call.
                queryBuilder.where(Properties.MenuGroupId.eq(null));
                hourQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<WTRMenuGroupHour> query = hourQuery.forCurrentThread();
        query.setParameter(0, Long.valueOf(menuGroupId));
        // Returns every slot whose MENU_GROUP_ID equals the argument, or an empty list when none
        // match; for example, menuGroupId 7 binds 7 and lists all rows with MENU_GROUP_ID 7.
        return query.list();
    }

    /**
     * @inheritdoc
     */
    @Override
    public final void attachEntity(WTRMenuGroupHour o) {
        WTRMenuGroupHour entity = (WTRMenuGroupHour) o;
        // The base attach runs first; the entity then gets the session and that session's
        // menuGroupHourDao, or a null dao when there is no session.
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.dao = daoSession != null ? daoSession.menuGroupHourDao : null;
    }

}
