/*
 * Maps WTRMenuItem objects to rows of the WTRMENU_ITEM SQLite table and back, using greenDAO types
 * reached through WTRAbstractDao. The key is bound on every insert, so each row keeps the id the
 * entity already carries rather than one chosen by SQLite. createTable defines 21 columns, and
 * their order is shared by bindValues (positions 1 to 21), readEntity (cursor indexes 0 to 20) and
 * the Properties ordinals. Several columns are filled from entity fields with different names, so
 * a change on either side must keep that pairing. attachEntity gives an item the session and that
 * session's menuItemDao.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table WTRMENU_ITEM.
*/
public class WTRMenuItemDao extends WTRAbstractDao<WTRMenuItem, Long> {

    /**
     * The SQL below writes the table name literally, so a rename has to change those strings too.
     */
    public static final String TABLENAME = "WTRMENU_ITEM";

    /**
     * Passed on to entities in attachEntity, which also copes with it being null.
     */
    private RestaurantMenuDaoSession daoSession;

    public WTRMenuItemDao(de.greenrobot.dao.internal.DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // Empty, so the statements carry no IF NOT EXISTS, and running createTable against an
        // existing table or index makes SQLite raise an error.
        StringBuilder constraint = new StringBuilder("");
        // Column i is cursor index i and binding position i + 1; for example, PRICE is column 15,
        // read at 15 and bound at 16. _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it
        // is the SQLite rowid and takes whatever value bindValues gives it.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRMENU_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"ALCOHOLIC\" INTEGER NOT NULL ," + // 4: alcoholic
                "\"ALLERGY_INFORMATION\" TEXT," + // 5: allergyInformation
                "\"CALORIES\" INTEGER NOT NULL ," + // 6: calories
                "\"MENU_ITEM_DESCRIPTION\" TEXT," + // 7: menuItemDescription
                "\"GLUTEN_FREE\" INTEGER NOT NULL ," + // 8: glutenFree
                "\"HALAL\" INTEGER NOT NULL ," + // 9: halal
                "\"IMAGE_URL\" TEXT," + // 10: imageURL
                "\"KOSHER\" INTEGER NOT NULL ," + // 11: kosher
                "\"LEAD_TIME\" INTEGER," + // 12: leadTime
                "\"ORDER_METHODS\" INTEGER NOT NULL ," + // 13: orderMethods
                "\"MENU_ITEM_POS_ID\" TEXT," + // 14: menuItemPosId
                "\"PRICE\" TEXT NOT NULL ," + // 15: price
                "\"SPECIAL\" INTEGER NOT NULL ," + // 16: special
                "\"SUPPORTED_ORDER_METHODS\" INTEGER NOT NULL ," + // 17: supportedOrderMethods
                "\"TAX_RATE\" REAL," + // 18: taxRate
                "\"VEGAN\" INTEGER NOT NULL ," + // 19: vegan
                "\"VEGETARIAN\" INTEGER NOT NULL );"); // 20: vegetarian
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM__id ON WTRMENU_ITEM" + " (\"_id\");");
        // Apart from _id, only DISABLED and LAST_UPDATED are indexed, so filters on any other
        // column scan the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_DISABLED ON WTRMENU_ITEM (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRMENU_ITEM_LAST_UPDATED ON WTRMENU_ITEM (\"LAST_UPDATED\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("DROP TABLE IF EXISTS ");
        sql.append("\"WTRMENU_ITEM\"");
        // IF EXISTS turns a missing table into a no-op; the table's indexes are dropped with it.
        db.execSQL(sql.toString());
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRMenuItem o) {
        WTRMenuItem entity = (WTRMenuItem) o;
        // Clearing matters because seven nullable values (name, tags, description, imageUrl,
        // leadTime, notes, taxRate) are skipped when null. Skipped positions then hold NULL, not
        // the previous entity's value.
        stmt.clearBindings();
 
        // The id is bound unconditionally, so the stored key is the caller's id rather than one
        // picked by SQLite.
        stmt.bindLong(1, entity.id);
        stmt.bindLong(2, entity.disabled ? 1L: 0L);
        // The entity's updated Date goes into LAST_UPDATED as epoch milliseconds, so it must be
        // non-null.
        stmt.bindLong(3, entity.updated.getTime());
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
        // Each flag column stores 1 for true and 0 for false; readEntity treats any non-zero value
        // as true.
        stmt.bindLong(5, entity.alcoholic ? 1L: 0L);
 
        // ALLERGY_INFORMATION, at position 6, is filled from the entity's tags field. readEntity
        // passes that column back as the constructor's sixth argument.
        String allergyInformation = entity.tags;
        if (allergyInformation != null) {
            stmt.bindString(6, allergyInformation);
        }
        stmt.bindLong(7, entity.calories);
 
        String description = entity.description;
        if (description != null) {
            stmt.bindString(8, description);
        }
        stmt.bindLong(9, entity.glutenFree ? 1L: 0L);
        stmt.bindLong(10, entity.halal ? 1L: 0L);
 
        String imageURL = entity.imageUrl;
        if (imageURL != null) {
            stmt.bindString(11, imageURL);
        }
        stmt.bindLong(12, entity.kosher ? 1L: 0L);
 
        // A null leadTime leaves LEAD_TIME NULL, and readEntity maps NULL back to null rather than
        // 0.
        Long leadTime = entity.leadTime;
        if (leadTime != null) {
            stmt.bindLong(13, leadTime);
        }
        // ORDER_METHODS, at position 14, takes the entity's sortOrder value.
        stmt.bindLong(14, entity.sortOrder);
 
        // MENU_ITEM_POS_ID, at position 15, takes the entity's notes field.
        String menuItemPosId = entity.notes;
        if (menuItemPosId != null) {
            stmt.bindString(15, menuItemPosId);
        }
        // price must be non-null: PRICE is NOT NULL, and Android's bindString throws
        // IllegalArgumentException on null.
        stmt.bindString(16, entity.price);
        stmt.bindLong(17, entity.special ? 1L: 0L);
        // SUPPORTED_ORDER_METHODS, at position 18, takes the entity's orderMethods value.
        stmt.bindLong(18, entity.orderMethods);
 
        // A null taxRate leaves the REAL column NULL; any other value is bound as a double.
        Double taxRate = entity.taxRate;
        if (taxRate != null) {
            stmt.bindDouble(19, taxRate);
        }
        stmt.bindLong(20, entity.vegan ? 1L: 0L);
        // Position 21 is the last of the 21 columns, so each column has a binding step.
        stmt.bindLong(21, entity.vegetarian ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // No null check here, because _id is declared NOT NULL and bindValues always binds it.
        return cursor.getLong(0);
    }    

    /** @inheritdoc */
    @Override
    public final WTRMenuItem readEntity(Cursor cursor, int offset) {
        // Reads cursor indexes 0 to 20 in createTable order. Only the seven nullable columns (3,
        // 5, 7, 10, 12, 14, 18) go through isNull, and each flag is true for any non-zero value.
        WTRMenuItem entity = new WTRMenuItem( //
            cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.getShort(4) != 0, // alcoholic
            cursor.isNull(5) ? null : cursor.getString(5), // allergyInformation
            cursor.getInt(6), // calories
            cursor.isNull(7) ? null : cursor.getString(7), // menuItemDescription
            cursor.getShort(8) != 0, // glutenFree
            cursor.getShort(9) != 0, // halal
            cursor.isNull(10) ? null : cursor.getString(10), // imageURL
            cursor.getShort(11) != 0, // kosher
            cursor.isNull(12) ? null : cursor.getLong(12), // leadTime
            cursor.getInt(13), // orderMethods
            cursor.isNull(14) ? null : cursor.getString(14), // menuItemPosId
            cursor.getString(15), // price
            cursor.getShort(16) != 0, // special
            cursor.getInt(17), // supportedOrderMethods
            cursor.isNull(18) ? null : cursor.getDouble(18), // taxRate
            cursor.getShort(19) != 0, // vegan
            cursor.getShort(20) != 0 // vegetarian
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(WTRMenuItem o, long rowId) {
        ((WTRMenuItem) o).id = rowId;
        // Because _id is the rowid, rowId equals the id that bindValues bound, so this write keeps
        // the entity's key unchanged.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(WTRMenuItem o) {
        WTRMenuItem entity = (WTRMenuItem) o;
        // Null for a null entity; otherwise the item's id.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** Attaches the entity and hands it the session and its DAO. */
    @Override
    public final void attachEntity(WTRMenuItem o) {
        WTRMenuItem entity = (WTRMenuItem) o;
        // The base attach runs before the session fields are set.
        super.attachEntity(entity);
        RestaurantMenuDaoSession session = this.daoSession;
        entity.daoSession = session;
        // With no session the entity gets a null DAO rather than a NullPointerException.
        entity.wTRMenuItemDao = session != null ? session.menuItemDao : null;
    }

    /**
     * Ordinals 0 to 20 equal the createTable column indexes; only Id is flagged as the primary
     * key.
     */
    public static class Properties {
		/**
		 * Id is typed long here, whereas the hour DAOs use a boxed Long that can be null before
		 * insert.
		 */
		public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, long.class, "id", true, "_id");
		public final static de.greenrobot.dao.Property Disabled = new de.greenrobot.dao.Property(1, boolean.class, "disabled", false, "DISABLED");
		public final static de.greenrobot.dao.Property LastUpdated = new de.greenrobot.dao.Property(2, Date.class, "lastUpdated", false, "LAST_UPDATED");
		public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(3, String.class, "name", false, "NAME");
		public final static de.greenrobot.dao.Property Alcoholic = new de.greenrobot.dao.Property(4, boolean.class, "alcoholic", false, "ALCOHOLIC");
		public final static de.greenrobot.dao.Property AllergyInformation = new de.greenrobot.dao.Property(5, String.class, "allergyInformation", false, "ALLERGY_INFORMATION");
		public final static de.greenrobot.dao.Property Calories = new de.greenrobot.dao.Property(6, int.class, "calories", false, "CALORIES");
		public final static de.greenrobot.dao.Property MenuItemDescription = new de.greenrobot.dao.Property(7, String.class, "menuItemDescription", false, "MENU_ITEM_DESCRIPTION");
		public final static de.greenrobot.dao.Property GlutenFree = new de.greenrobot.dao.Property(8, boolean.class, "glutenFree", false, "GLUTEN_FREE");
		public final static de.greenrobot.dao.Property Halal = new de.greenrobot.dao.Property(9, boolean.class, "halal", false, "HALAL");
		public final static de.greenrobot.dao.Property ImageURL = new de.greenrobot.dao.Property(10, String.class, "imageURL", false, "IMAGE_URL");
		public final static de.greenrobot.dao.Property Kosher = new de.greenrobot.dao.Property(11, boolean.class, "kosher", false, "KOSHER");
		/**
		 * LeadTime and TaxRate use boxed types because their columns may hold NULL.
		 */
		public final static de.greenrobot.dao.Property LeadTime = new de.greenrobot.dao.Property(12, Long.class, "leadTime", false, "LEAD_TIME");
		public final static de.greenrobot.dao.Property OrderMethods = new de.greenrobot.dao.Property(13, int.class, "orderMethods", false, "ORDER_METHODS");
		public final static de.greenrobot.dao.Property MenuItemPosId = new de.greenrobot.dao.Property(14, String.class, "menuItemPosId", false, "MENU_ITEM_POS_ID");
		public final static de.greenrobot.dao.Property Price = new de.greenrobot.dao.Property(15, String.class, "price", false, "PRICE");
		public final static de.greenrobot.dao.Property Special = new de.greenrobot.dao.Property(16, boolean.class, "special", false, "SPECIAL");
		public final static de.greenrobot.dao.Property SupportedOrderMethods = new de.greenrobot.dao.Property(17, int.class, "supportedOrderMethods", false, "SUPPORTED_ORDER_METHODS");
		public final static de.greenrobot.dao.Property TaxRate = new de.greenrobot.dao.Property(18, Double.class, "taxRate", false, "TAX_RATE");
		public final static de.greenrobot.dao.Property Vegan = new de.greenrobot.dao.Property(19, boolean.class, "vegan", false, "VEGAN");
		public final static de.greenrobot.dao.Property Vegetarian = new de.greenrobot.dao.Property(20, boolean.class, "vegetarian", false, "VEGETARIAN");
	};
    


}
