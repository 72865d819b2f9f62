/*
 * Opens a session on the debug database with one DAO for track log entities, registered under the
 * entity class so the session's generic entity calls reach it.
 */
package com.landaren.zennorio.debug.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import tracklog.DebugTrackInfo;

/** greenDAO session of the debug database. */
public class DaoSession extends AbstractDaoSession {
    private final DebugTrackInfoDao debugTrackInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so this session's identity scope, set on the next line, stays apart
        // from the shared config map and from other sessions.
        DaoConfig config = daoConfigMap.get(DebugTrackInfoDao.class).clone();
        config.initIdentityScope(type);
        debugTrackInfoDao = new DebugTrackInfoDao(config, this);
        registerDao(DebugTrackInfo.class, debugTrackInfoDao);
    }

    public DebugTrackInfoDao getDebugTrackInfoDao() {
        return debugTrackInfoDao;
    }
}
