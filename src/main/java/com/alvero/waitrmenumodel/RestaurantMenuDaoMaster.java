/*
 * Builds the SQLite schema for the restaurant menu model and hands out DAO sessions over one
 * database. The helpers create all 22 tables on a fresh file. The constructor registers one config
 * per DAO class in daoConfigMap. Each newSession copies those configs into a new
 * RestaurantMenuDaoSession, so build the master on a database that already holds the schema.
 */
package com.alvero.waitrmenumodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
*/
public final class RestaurantMenuDaoMaster extends de.greenrobot.dao.AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and the base master. A file stored at version 1 makes the
     * dev helper run onUpgrade(db, 1, 2), while a file at version 3 goes to SQLiteOpenHelper's
     * onDowngrade, which throws by default.
     */
    private static final int SCHEMA_VERSION = 2;

    /**
     * Left abstract because it supplies no onUpgrade, so each subclass chooses how to treat an
     * older file.
     */
    public static abstract class RestaurantMenuOpenHelper extends SQLiteOpenHelper {
        
        public RestaurantMenuOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Runs only when the file has no schema yet. WTRRestaurantsToMenusDao.createTable, for
         * one, issues plain CREATE TABLE and CREATE INDEX, so these calls expect no existing
         * tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // This list, the dropTable list and the registerDaoClass list must name the same 22
            // DAOs.
            WTRRestaurantDao.createTable(db);
            WTRMenuDao.createTable(db);
            WTRMenuGroupDao.createTable(db);
            WTRMenuItemDao.createTable(db);
            WTROptionDao.createTable(db);
            WTROptionItemDao.createTable(db);
            WTRBeaconDao.createTable(db);
            WTRDeliveryAreaDao.createTable(db);
            WTRRestaurantHourDao.createTable(db);
            WTRMenuHourDao.createTable(db);
            WTRMenuGroupHourDao.createTable(db);
            WTRMenuItemHourDao.createTable(db);
            WTROptionHourDao.createTable(db);
            WTROptionItemHourDao.createTable(db);
            WTRDeliveryAreaHourDao.createTable(db);
            WTRRestaurantsToDeliveryAreasDao.createTable(db);
            WTRRestaurantsToMenusDao.createTable(db);
            WTRMenusToMenuGroupsDao.createTable(db);
            WTRMenuGroupsToMenuItemsDao.createTable(db);
            WTRMenuItemsToOptionsDao.createTable(db);
            WTROptionsToOptionItemsDao.createTable(db);
            WTROptionItemsToSuboptionsDao.createTable(db);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class RestaurantMenuDevOpenHelper extends RestaurantMenuOpenHelper {
        /**
         * Any upgrade wipes all stored menu data, and the rebuilt tables start empty.
         */
        public RestaurantMenuDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // WTRRestaurantsToMenusDao.dropTable, for example, uses DROP TABLE IF EXISTS, so a
            // table absent from the old schema does not stop the sequence.
            WTRRestaurantDao.dropTable(db);
            WTRMenuDao.dropTable(db);
            WTRMenuGroupDao.dropTable(db);
            WTRMenuItemDao.dropTable(db);
            WTROptionDao.dropTable(db);
            WTROptionItemDao.dropTable(db);
            WTRBeaconDao.dropTable(db);
            WTRDeliveryAreaDao.dropTable(db);
            WTRRestaurantHourDao.dropTable(db);
            WTRMenuHourDao.dropTable(db);
            WTRMenuGroupHourDao.dropTable(db);
            WTRMenuItemHourDao.dropTable(db);
            WTROptionHourDao.dropTable(db);
            WTROptionItemHourDao.dropTable(db);
            WTRDeliveryAreaHourDao.dropTable(db);
            WTRRestaurantsToDeliveryAreasDao.dropTable(db);
            WTRRestaurantsToMenusDao.dropTable(db);
            WTRMenusToMenuGroupsDao.dropTable(db);
            WTRMenuGroupsToMenuItemsDao.dropTable(db);
            WTRMenuItemsToOptionsDao.dropTable(db);
            WTROptionsToOptionItemsDao.dropTable(db);
            WTROptionItemsToSuboptionsDao.dropTable(db);
            // Called only after every drop, because recreating over a remaining table would fail.
            onCreate(db);
        }
    }

    public RestaurantMenuDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each call adds that DAO's config to daoConfigMap, keyed by the DAO class, where the
        // session constructor looks it up.
        registerDaoClass(WTRRestaurantDao.class);
        registerDaoClass(WTRMenuDao.class);
        registerDaoClass(WTRMenuGroupDao.class);
        registerDaoClass(WTRMenuItemDao.class);
        registerDaoClass(WTROptionDao.class);
        registerDaoClass(WTROptionItemDao.class);
        registerDaoClass(WTRBeaconDao.class);
        registerDaoClass(WTRDeliveryAreaDao.class);
        registerDaoClass(WTRRestaurantHourDao.class);
        registerDaoClass(WTRMenuHourDao.class);
        registerDaoClass(WTRMenuGroupHourDao.class);
        registerDaoClass(WTRMenuItemHourDao.class);
        registerDaoClass(WTROptionHourDao.class);
        registerDaoClass(WTROptionItemHourDao.class);
        registerDaoClass(WTRDeliveryAreaHourDao.class);
        registerDaoClass(WTRRestaurantsToDeliveryAreasDao.class);
        registerDaoClass(WTRRestaurantsToMenusDao.class);
        registerDaoClass(WTRMenusToMenuGroupsDao.class);
        registerDaoClass(WTRMenuGroupsToMenuItemsDao.class);
        registerDaoClass(WTRMenuItemsToOptionsDao.class);
        registerDaoClass(WTROptionsToOptionItemsDao.class);
        registerDaoClass(WTROptionItemsToSuboptionsDao.class);
    }
    
    /**
     * Session scope caches loaded entities, so two loads of one key in one session return the same
     * object.
     */
    public final RestaurantMenuDaoSession newSession() {
        return new RestaurantMenuDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * Every call clones fresh configs, so sessions never share cached entities;
     * IdentityScopeType.None gives a session with no cache.
     */
    public final RestaurantMenuDaoSession newSession(IdentityScopeType type) {
        return new RestaurantMenuDaoSession(db, type, daoConfigMap);
    }
    
}
