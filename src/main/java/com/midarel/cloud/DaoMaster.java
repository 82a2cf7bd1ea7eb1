package com.midarel.cloud;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the beacon database: registers BeaconDBDao and opens sessions over it.
 */
class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this runs DevOpenHelper.onUpgrade, which drops the Beacon table with every stored
     * record.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DaoSession takes the DAO's config from daoConfigMap and clones it. Without this
        // registration that lookup gives null and the session fails.
        registerDaoClass(BeaconDBDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded records, so repeated loads of one key give the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the table on first open. An upgrade drops it and starts over, so all stored records
     * are lost on a schema change.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false: plain CREATE TABLE, run only when the database file is new.
            BeaconDBDao.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // true: IF EXISTS, so a missing table does not fail the drop.
            BeaconDBDao.dropTable(db, true);
            onCreate(db);
        }
    }
}
