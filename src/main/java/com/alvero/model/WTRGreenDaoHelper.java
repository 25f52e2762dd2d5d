/*
 * Opens a named SQLite menu database for generated menu DAOs and caches the resulting master and
 * session. getDaoSession asks getDaoMaster, which opens the database writable through getDatabase
 * on first use. After the first successful open, the database file under the old menu name is
 * deleted if it exists. Failures inside getDatabase are logged and turned into null, which
 * getDaoMaster then raises as an exception.
 */
package com.alvero.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvero.waitrmenumodel.RestaurantMenuDaoMaster;
import com.alvero.waitrmenumodel.RestaurantMenuDaoSession;

import java.io.File;

public class WTRGreenDaoHelper {

    public static final String TAG = WTRGreenDaoHelper.class.getSimpleName();

    public static final String MENU_DATABASE_NAME = "waitrmenumodel3";
    /**
     * Name of the earlier menu database, which getDaoMaster deletes.
     */
    public static final String MENU_DATABASE_NAME_OLD = "waitrmenumodel2";


    private String mDatabaseName;
    private Context mContext;
    private RestaurantMenuDaoSession mDaoSession;
    private RestaurantMenuDaoMaster mDaoMaster;

    public WTRGreenDaoHelper(Context context, String dbName) {
        mContext = context;
        mDatabaseName = dbName;
    }

    public Context getContext() {
        return mContext;
    }
    public RestaurantMenuDaoMaster getDaoMaster()
    {
        if (mDaoMaster == null) {
            // Opened writable. A failed open throws and caches nothing.
            SQLiteDatabase db = getDatabase(getDatabaseName(), false);
            if (db == null) {
                throw new IllegalStateException("Could not open database " + getDatabaseName());
            }
            mDaoMaster = new RestaurantMenuDaoMaster(db);

            // Runs only when this instance first builds its master, so the old file is checked for
            // once per helper.
            if (doesDatabaseExist(mContext,MENU_DATABASE_NAME_OLD)) {
                Log.e(TAG, "Deleting Old Database");
                mContext.deleteDatabase(MENU_DATABASE_NAME_OLD);
            }
        }

        return mDaoMaster;
    }

    private static boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    public RestaurantMenuDaoSession getDaoSession()
    {
        return getDaoSession(false);
    }

    /**
     * forceNewSession = create and return a brand new session if true.
     * Use if changing databases at runtime.
     */
    public RestaurantMenuDaoSession getDaoSession(boolean forceNewSession)
    {
        // A forced session is still created from the cached master and therefore uses the same
        // database.
        if (forceNewSession || (mDaoSession == null))
        {
            mDaoSession = getDaoMaster().newSession();
        }
        return mDaoSession;
    }



    public String getDatabaseName()
    {
        return mDatabaseName;
    }

    /**
     * Builds a new open helper each time and catches both Exception and Error, logging them and
     * returning null rather than throwing.
     */
    private synchronized SQLiteDatabase getDatabase(String dbName, boolean readOnly) {

        String tag = "getDB(" + dbName + ",readonly=" + (readOnly ? "true" : "false") + ")";

        SQLiteDatabase db = null;
        try
        {
            Log.i(TAG, tag);

            SQLiteOpenHelper wrapper = new WaitrOpenHelper(getContext(), dbName, null);
            if (readOnly) db = wrapper.getReadableDatabase();
            else          db = wrapper.getWritableDatabase();
        }
        catch (Exception ex)
        {
            Log.e(TAG, tag, ex);

        }
        catch (Error ex)
        {
            Log.e(TAG, tag, ex);

        }

        return db;
    }


    /**
     * Adds schema logging around the generated helper's create and upgrade, then delegates to it
     * unchanged.
     */
    class WaitrOpenHelper extends RestaurantMenuDaoMaster.RestaurantMenuDevOpenHelper
    {
        public WaitrOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(TAG, "Create DB-Schema (version " + Integer.toString(2) + ")");
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Update DB-Schema to version: " + Integer.toString(oldVersion) + "->" + Integer.toString(newVersion));
            super.onUpgrade(db, oldVersion, newVersion);
        }

    }

}
