// Stand-in for the outside track-point SDK's greenDAO session.
package com.landaren.sora.tracker.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Unlike greenDAO-generated sessions, this stub has no clear() for emptying the identity scope.
 */
public class DaoSession extends AbstractDaoSession {
    private final DbTrackPointInfoDao dbTrackPointInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        DaoConfig config = daoConfigMap.get(DbTrackPointInfoDao.class).clone();
        config.initIdentityScope(type);
        dbTrackPointInfoDao = new DbTrackPointInfoDao(config, this);
        registerDao(DbTrackPointInfo.class, dbTrackPointInfoDao);
    }

    public DbTrackPointInfoDao getDbTrackPointInfoDao() {
        return dbTrackPointInfoDao;
    }
}
