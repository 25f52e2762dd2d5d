/*
 * Maps WTRRestaurant entities to rows of the WTRRESTAURANT SQLite table for greenDAO. createTable
 * and dropTable manage the schema, bindValues writes an entity's fields into a prepared statement
 * by 1-based position, and readEntity rebuilds an entity from a cursor row by 0-based column
 * index. These three and the Properties list share one order of 28 columns. The key is the
 * restaurant's own long id, which bindValues always binds rather than leaving it to SQLite.
 * attachEntity links an entity to the RestaurantMenuDaoSession given to the constructor.
 */
package com.alvero.waitrmenumodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "WTRRESTAURANT".
*/
public class WTRRestaurantDao extends WTRAbstractDao<WTRRestaurant, Long> {

    /**
     * Same name as the quoted table name in createTable and dropTable, whose SQL spells it out
     * instead of using this constant.
     */
    public static final String TABLENAME = "WTRRESTAURANT";

    /**
     * Properties of entity WTRRestaurant.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal is the 0-based cursor column index and must match the column order in
         * createTable. bindValues uses ordinal + 1, so name is ordinal 3, bound at 4 and read at
         * 3. Adding or reordering a column means changing createTable, bindValues, readEntity(Cursor, int) and
         * this list together.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Disabled = new Property(1, boolean.class, "disabled", false, "DISABLED");
        /**
         * A Date kept as epoch milliseconds in an INTEGER column; bindValues fills it from the
         * entity's fetchedAt field.
         */
        public final static Property lastUpdated = new Property(2, java.util.Date.class, "lastUpdated", false, "LAST_UPDATED");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property address1 = new Property(4, String.class, "address1", false, "ADDRESS1");
        public final static Property address2 = new Property(5, String.class, "address2", false, "ADDRESS2");
        public final static Property barOrdersPromptForLocation = new Property(6, boolean.class, "barOrdersPromptForLocation", false, "BAR_ORDERS_PROMPT_FOR_LOCATION");
        public final static Property businessType = new Property(7, String.class, "businessType", false, "BUSINESS_TYPE");
        public final static Property city = new Property(8, String.class, "city", false, "CITY");
        public final static Property country = new Property(9, String.class, "country", false, "COUNTRY");
        public final static Property cuisineType = new Property(10, String.class, "cuisineType", false, "CUISINE_TYPE");
        public final static Property disclaimerMessage = new Property(11, String.class, "disclaimerMessage", false, "DISCLAIMER_MESSAGE");
        public final static Property fax = new Property(12, String.class, "fax", false, "FAX");
        public final static Property fullDescription = new Property(13, String.class, "fullDescription", false, "FULL_DESCRIPTION");
        /**
         * latitude and longitude are primitive doubles in NOT NULL REAL columns, so they are bound
         * and read with no null check.
         */
        public final static Property latitude = new Property(14, double.class, "latitude", false, "LATITUDE");
        public final static Property locationId = new Property(15, String.class, "locationId", false, "LOCATION_ID");
        public final static Property logoUrl = new Property(16, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property longitude = new Property(17, double.class, "longitude", false, "LONGITUDE");
        public final static Property noSupportedOrderMethodsMessage = new Property(18, String.class, "noSupportedOrderMethodsMessage", false, "NO_SUPPORTED_ORDER_METHODS_MESSAGE");
        public final static Property phone = new Property(19, String.class, "phone", false, "PHONE");
        public final static Property postalCode = new Property(20, String.class, "postalCode", false, "POSTAL_CODE");
        public final static Property randomMenuImageUrl = new Property(21, String.class, "randomMenuImageUrl", false, "RANDOM_MENU_IMAGE_URL");
        public final static Property salesTaxRate = new Property(22, double.class, "salesTaxRate", false, "SALES_TAX_RATE");
        public final static Property state = new Property(23, String.class, "state", false, "STATE");
        /**
         * An int column filled from the entity's orderMethodsMask field.
         */
        public final static Property supportedOrderMethods = new Property(24, int.class, "supportedOrderMethods", false, "SUPPORTED_ORDER_METHODS");
        public final static Property timeZoneString = new Property(25, String.class, "timeZoneString", false, "TIME_ZONE_STRING");
        public final static Property website = new Property(26, String.class, "website", false, "WEBSITE");
        /**
         * The last column, ordinal 27, so a full row binds 28 parameters.
         */
        public final static Property restaurantChainIdList = new Property(27, String.class, "restaurantChainIdList", false, "RESTAURANT_CHAIN_ID_LIST");
    }

    /**
     * Handed to each entity in attachEntity so the entity can reach the session's restaurantDao;
     * if it is null, attached entities get no dao.
     */
    private RestaurantMenuDaoSession daoSession;


    /**
     * Passes config and session to WTRAbstractDao and also keeps the session here for
     * attachEntity.
     */
    public WTRRestaurantDao(DaoConfig config, RestaurantMenuDaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
         String constraint = "";

        // This column order is the order readEntity reads and bindValues binds. _id is INTEGER
        // PRIMARY KEY, so in SQLite it is the rowid itself, and the id bound from the entity
        // becomes the row id. Only primitive fields get NOT NULL columns; the TEXT columns hold
        // NULL whenever bindValues leaves their slot unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"WTRRESTAURANT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL UNIQUE ," + // 0: id
                "\"DISABLED\" INTEGER NOT NULL ," + // 1: disabled
                "\"LAST_UPDATED\" INTEGER NOT NULL ," + // 2: lastUpdated
                "\"NAME\" TEXT," + // 3: name
                "\"ADDRESS1\" TEXT," + // 4: address1
                "\"ADDRESS2\" TEXT," + // 5: address2
                "\"BAR_ORDERS_PROMPT_FOR_LOCATION\" INTEGER NOT NULL ," + // 6: barOrdersPromptForLocation
                "\"BUSINESS_TYPE\" TEXT," + // 7: businessType
                "\"CITY\" TEXT," + // 8: city
                "\"COUNTRY\" TEXT," + // 9: country
                "\"CUISINE_TYPE\" TEXT," + // 10: cuisineType
                "\"DISCLAIMER_MESSAGE\" TEXT," + // 11: disclaimerMessage
                "\"FAX\" TEXT," + // 12: fax
                "\"FULL_DESCRIPTION\" TEXT," + // 13: fullDescription
                "\"LATITUDE\" REAL NOT NULL ," + // 14: latitude
                "\"LOCATION_ID\" TEXT," + // 15: locationId
                "\"LOGO_URL\" TEXT," + // 16: logoUrl
                "\"LONGITUDE\" REAL NOT NULL ," + // 17: longitude
                "\"NO_SUPPORTED_ORDER_METHODS_MESSAGE\" TEXT," + // 18: noSupportedOrderMethodsMessage
                "\"PHONE\" TEXT," + // 19: phone
                "\"POSTAL_CODE\" TEXT," + // 20: postalCode
                "\"RANDOM_MENU_IMAGE_URL\" TEXT," + // 21: randomMenuImageUrl
                "\"SALES_TAX_RATE\" REAL NOT NULL ," + // 22: salesTaxRate
                "\"STATE\" TEXT," + // 23: state
                "\"SUPPORTED_ORDER_METHODS\" INTEGER NOT NULL ," + // 24: supportedOrderMethods
                "\"TIME_ZONE_STRING\" TEXT," + // 25: timeZoneString
                "\"WEBSITE\" TEXT," + // 26: website
                "\"RESTAURANT_CHAIN_ID_LIST\" TEXT);"); // 27: restaurantChainIdList
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT__id ON WTRRESTAURANT" +
                " (\"_id\");");
        // The CREATE statements have no IF NOT EXISTS, so createTable must only run on a database
        // that lacks this table and its indexes; otherwise execSQL throws.
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_DISABLED ON WTRRESTAURANT" +
                " (\"DISABLED\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_WTRRESTAURANT_LAST_UPDATED ON WTRRESTAURANT" +
                " (\"LAST_UPDATED\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        // IF EXISTS makes this a no-op when the table is absent, and in SQLite dropping the table
        // also removes its indexes.
        db.execSQL("DROP TABLE IF EXISTS \"WTRRESTAURANT\"");
    }

    /** Returns the key of the given entity, or null for no entity. */
    @Override
    public final Long getKey(WTRRestaurant o) {
        WTRRestaurant entity = (WTRRestaurant) o;
        // id is a primitive long that is boxed here, so a restaurant never yields a null key; only
        // a null entity does.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** Binds all columns of the entity to the statement. */
    @Override
    public final void bindValues(SQLiteStatement stmt, WTRRestaurant o) {
        WTRRestaurant entity = (WTRRestaurant) o;
        // The statement is reused across entities. A null string field leaves its slot unbound, so
        // without this clear the slot would keep the previous entity's value.
        stmt.clearBindings();
        // Bound unconditionally, so an insert stores the entity's own id rather than one chosen by
        // SQLite.
        stmt.bindLong(1, entity.id);
        // Booleans are stored as 1 or 0. readEntity(Cursor, int) reads any non-zero value back as true.
        stmt.bindLong(2, entity.disabled ? 1L : 0L);
        // LAST_UPDATED comes from fetchedAt as epoch milliseconds. fetchedAt must be non-null, or
        // getTime throws a NullPointerException.
        stmt.bindLong(3, entity.fetchedAt.getTime());

        String name = entity.name;
        // Each nullable string follows this pattern: it is bound only when non-null, so a null
        // field stays NULL in its column after clearBindings.
        if (name != null) {
            stmt.bindString(4, name);
        }

        String address1 = entity.addressLine1;
        if (address1 != null) {
            stmt.bindString(5, address1);
        }

        String address2 = entity.addressLine2;
        if (address2 != null) {
            stmt.bindString(6, address2);
        }
        // BAR_ORDERS_PROMPT_FOR_LOCATION is filled from barAreaEntryRequired as 1 or 0.
        stmt.bindLong(7, entity.barAreaEntryRequired ? 1L : 0L);

        // Several columns are filled from fields with other names: BUSINESS_TYPE from extraText,
        // FAX from notes, LOCATION_ID from details, and more below. Queries see the column names
        // given in Properties.
        String businessType = entity.extraText;
        if (businessType != null) {
            stmt.bindString(8, businessType);
        }

        String city = entity.city;
        if (city != null) {
            stmt.bindString(9, city);
        }

        String country = entity.country;
        if (country != null) {
            stmt.bindString(10, country);
        }

        String cuisineType = entity.cuisineType;
        if (cuisineType != null) {
            stmt.bindString(11, cuisineType);
        }

        String disclaimerMessage = entity.disclaimer;
        if (disclaimerMessage != null) {
            stmt.bindString(12, disclaimerMessage);
        }

        String fax = entity.notes;
        if (fax != null) {
            stmt.bindString(13, fax);
        }

        String fullDescription = entity.description;
        if (fullDescription != null) {
            stmt.bindString(14, fullDescription);
        }
        // Bound as is. A latitude of 0.0 is stored like any other value, since this column has no
        // null case.
        stmt.bindDouble(15, entity.latitude);

        String locationId = entity.details;
        if (locationId != null) {
            stmt.bindString(16, locationId);
        }

        String logoUrl = entity.logoUrl;
        if (logoUrl != null) {
            stmt.bindString(17, logoUrl);
        }
        stmt.bindDouble(18, entity.longitude);

        String noSupportedOrderMethodsMessage = entity.orderMethodsFallback;
        if (noSupportedOrderMethodsMessage != null) {
            stmt.bindString(19, noSupportedOrderMethodsMessage);
        }

        String phone = entity.phone;
        if (phone != null) {
            stmt.bindString(20, phone);
        }

        String postalCode = entity.zipCode;
        if (postalCode != null) {
            stmt.bindString(21, postalCode);
        }

        String randomMenuImageUrl = entity.coverUrl;
        if (randomMenuImageUrl != null) {
            stmt.bindString(22, randomMenuImageUrl);
        }
        // SALES_TAX_RATE comes from taxRate and is stored as a REAL with no scaling.
        stmt.bindDouble(23, entity.taxRate);

        String state = entity.state;
        if (state != null) {
            stmt.bindString(24, state);
        }
        // The int orderMethodsMask is widened to long for bindLong; readEntity narrows it back
        // with getInt.
        stmt.bindLong(25, entity.orderMethodsMask);

        String timeZoneString = entity.timeZoneId;
        if (timeZoneString != null) {
            stmt.bindString(26, timeZoneString);
        }

        String website = entity.websiteUrl;
        if (website != null) {
            stmt.bindString(27, website);
        }

        String restaurantChainIdList = entity.chainIds;
        if (restaurantChainIdList != null) {
            // Position 28 is the last parameter, matching the table's 28th column.
            stmt.bindString(28, restaurantChainIdList);
        }
    }

    /** Reads the key from the first column of the cursor. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is in column 0, which is NOT NULL, so a stored row never gives a null key here.
        return cursor.getLong(0);
    }

    /** Reads an entity from the current cursor row. */
    @Override
    public final WTRRestaurant readEntity(Cursor cursor, int offset) {
        // Columns are read by fixed index and passed in the constructor's parameter order, so both
        // must match the table's column order. Booleans come back true for any non-zero value, and
        // LAST_UPDATED turns back into a Date from milliseconds. Nullable TEXT columns are checked
        // with isNull first, so a NULL column gives a null field.
        WTRRestaurant entity = new WTRRestaurant( //
            cursor.getLong(0), // id
            cursor.getShort(1) != 0, // disabled
            new java.util.Date(cursor.getLong(2)), // lastUpdated
            cursor.isNull(3) ? null : cursor.getString(3), // name
            cursor.isNull(4) ? null : cursor.getString(4), // address1
            cursor.isNull(5) ? null : cursor.getString(5), // address2
            cursor.getShort(6) != 0, // barOrdersPromptForLocation
            cursor.isNull(7) ? null : cursor.getString(7), // businessType
            cursor.isNull(8) ? null : cursor.getString(8), // city
            cursor.isNull(9) ? null : cursor.getString(9), // country
            cursor.isNull(10) ? null : cursor.getString(10), // cuisineType
            cursor.isNull(11) ? null : cursor.getString(11), // disclaimerMessage
            cursor.isNull(12) ? null : cursor.getString(12), // fax
            cursor.isNull(13) ? null : cursor.getString(13), // fullDescription
            cursor.getDouble(14), // latitude
            cursor.isNull(15) ? null : cursor.getString(15), // locationId
            cursor.isNull(16) ? null : cursor.getString(16), // logoUrl
            cursor.getDouble(17), // longitude
            cursor.isNull(18) ? null : cursor.getString(18), // noSupportedOrderMethodsMessage
            cursor.isNull(19) ? null : cursor.getString(19), // phone
            cursor.isNull(20) ? null : cursor.getString(20), // postalCode
            cursor.isNull(21) ? null : cursor.getString(21), // randomMenuImageUrl
            cursor.getDouble(22), // salesTaxRate
            cursor.isNull(23) ? null : cursor.getString(23), // state
            cursor.getInt(24), // supportedOrderMethods
            cursor.isNull(25) ? null : cursor.getString(25), // timeZoneString
            cursor.isNull(26) ? null : cursor.getString(26), // website
            cursor.isNull(27) ? null : cursor.getString(27) // restaurantChainIdList
        );
        return entity;
    }
    
    /**
     * SQLite passes its row id after an insert. Because _id aliases the rowid, this is the id that
     * bindValues bound: inserting a restaurant with id 42 gives rowId 42, and id stays 42.
     */
    @Override
    public final Long updateKeyAfterInsert(WTRRestaurant o, long rowId) {
        ((WTRRestaurant) o).id = rowId;
        return rowId;
    }

    /**
     * Attaches the given restaurant to this DAO's session.
     */
    @Override
    public final void attachEntity(WTRRestaurant o) {
        WTRRestaurant entity = (WTRRestaurant) o;
        // The superclass runs its own attach step first; this method then adds the session links
        // that the entity uses.
        super.attachEntity(entity);
        // daoSession must be set before dao, which is read from it. With no session, dao
        // becomes null.
        entity.daoSession = daoSession;
        entity.dao = entity.daoSession != null ? entity.daoSession.restaurantDao : null; // re-set to null if no session
    }
    


}
