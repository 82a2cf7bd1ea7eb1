/*
 * Gives each session its own BeaconDBDao, built on a copy of the master's config so the session's
 * identity scope type applies to that session alone.
 */
package com.midarel.cloud;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * A session over the beacon database, holding its BeaconDBDao.
 */
class DaoSession extends AbstractDaoSession {

    private final BeaconDBDao beaconDBDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned because initIdentityScope changes the config; a session made with None then reads
        // rows straight from the database.
        DaoConfig beaconDBDaoConfig = daoConfigMap.get(BeaconDBDao.class).clone();
        beaconDBDaoConfig.initIdentityScope(type);
        beaconDBDao = new BeaconDBDao(beaconDBDaoConfig, this);
        registerDao(BeaconRecord.class, beaconDBDao);
    }

    public BeaconDBDao getBeaconDBDao() {
        return beaconDBDao;
    }
}
