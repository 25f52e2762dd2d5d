/*
 * Maps WTRMenuGroup entities to rows of the WTRMENU_GROUP table through overrides of
 * WTRAbstractDao. createTable and dropTable manage the schema. bindValues writes an entity's
 * fields into an insert or update statement, and readEntity and readKey turn a cursor row back
 * into an entity or its key. attachEntity links an entity to the shared RestaurantMenuDaoSession.
 * The column order in createTable, the bind positions and the cursor indexes must stay aligned, so
 * a new column means editing all three together.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "WTRMENU_GROUP".
*/
public class WTRMenuGroupDao extends WTRAbstractDao<WTRMenuGroup, Long> {

    public static final String TABLENAME = "WTRMENU_GROUP";

    /**
     * Properties of entity WTRMenuGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals 0 to 6 match the column order in createTable and the cursor columns
         * read in readEntity(Cursor, int). The bind index in bindValues(SQLiteStatement, Object) is the ordinal plus one,
         * so NAME at ordinal 3 is bound at 4 and read from cursor column 3.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
        public final static de.greenrobot.dao.Property lastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static de.greenrobot.dao.Property name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property groupDescription = new de.greenrobot.dao.Property(4, String.class, "groupDescription", false, "GROUP_DESCRIPTION");
        public final static de.greenrobot.dao.Property imageUrl = new de.greenrobot.dao.Property(5, String.class, "imageURL", false, "IMAGE_URL");
        public final static de.greenrobot.dao.Property note = new de.greenrobot.dao.Property(6, String.class, "note", false, "NOTE");
    };

    /**
     * Kept so attachEntity can hand the session, and its menuGroupDao, to each entity it attaches;
     * a null session is allowed and then leaves the entity without a dao.
     */
    private RestaurantMenuDaoSession daoSession;

    public WTRMenuGroupDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // The empty prefix makes each statement a plain CREATE, so calling createTable on a
        // database that already has this table or these indexes makes execSQL throw rather than
        // skip.
        String constraint = "";
        // _id has no AUTOINCREMENT, and bindValues always binds position 1, so each inserted group
        // keeps the id set on the entity instead of receiving a generated one.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"GROUP_DESCRIPTION\" TEXT," + // 4: groupDescription
                "\"IMAGE_URL\" TEXT," + // 5: imageURL
                "\"NOTE\" TEXT);"); // 6: note
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP__id ON WTRMENU_GROUP" +
                " (\"_id\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_DISABLED ON WTRMENU_GROUP" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_GROUP_LAST_UPDATED ON WTRMENU_GROUP" +
                " (\"LAST_UPDATED\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS makes dropping a missing table a no-op, so this can run before createTable
        // when the schema is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS \"WTRMENU_GROUP\"");
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuGroup o) {
        WTRMenuGroup entity = (WTRMenuGroup) o;
        // The statement is reused, and a null name, description, image or note is simply not
        // bound; without this clear it would keep the previous entity's string instead of becoming
        // SQL NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.id);
        // Stored as 1 or 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(2, entity.disabled ? 1 : 0);
        // Stored as epoch milliseconds, so a Date 1000 ms after the epoch is written as 1000; a
        // null lastUpdated throws NullPointerException here, in line with the NOT NULL column.
        stmt.bindLong(3, entity.lastUpdated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String groupDescription = entity.description;
        if (groupDescription != null) {
            stmt.bindString(5, groupDescription);
        }
 
        String imageURL = entity.durationName;
        if (imageURL != null) {
            stmt.bindString(6, imageURL);
        }
 
        String note = entity.note;
        if (note != null) {
            stmt.bindString(7, note);
        }
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(WTRMenuGroup o) {
        WTRMenuGroup entity = (WTRMenuGroup) o;
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final Long updateKeyAfterInsert(WTRMenuGroup o, long rowId) {
        ((WTRMenuGroup) o).id = rowId;
        return rowId;
    }    

    /** @inheritdoc */
    @Override
    public final WTRMenuGroup readEntity(Cursor cursor, int offset) {
        // Columns are read at fixed indexes 0 to 6, and the four TEXT columns get isNull checks so
        // that SQL NULL comes back as a Java null and not as a string.
        WTRMenuGroup entity = new WTRMenuGroup( //
            cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new java.util.Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.isNull(4) ? null : cursor.getString(4), // groupDescription
            cursor.isNull(5) ? null : cursor.getString(5), // imageURL
            cursor.isNull(6) ? null : cursor.getString(6) // note
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is the long in column 0; _id is NOT NULL, so no null check is made here.
        return cursor.getLong(0);
    }
    
    /** @inheritdoc */
    @Override
    public final void attachEntity(WTRMenuGroup o) {
        WTRMenuGroup entity = (WTRMenuGroup) o;
        // The base attach runs first, and then the session and that session's menuGroupDao are
        // stored on the entity.
        super.attachEntity(entity);
        entity.daoSession = daoSession;
        entity.myDao = daoSession != null ? daoSession.menuGroupDao : null;
    }

}
