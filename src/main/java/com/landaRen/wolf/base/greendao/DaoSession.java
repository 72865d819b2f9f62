/*
 * Builds one DAO per monitor table for a single session from the master's config map and hands
 * them out through its getters.
 */
package com.landaren.wolf.base.greendao;

import java.util.Map;

import com.landaren.wolf.base.entities.WolfExceptionInfo;
import com.landaren.wolf.base.entities.WolfHttpLogInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** greenDAO session of the monitor database. */
public class DaoSession extends AbstractDaoSession {
    private final WolfHttpLogInfoDao wolfHttpLogInfoDao;
    private final WolfExceptionInfoDao wolfExceptionInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that the identity scope set up next belongs to this session
        // alone and is not shared with other sessions built from the same map.
        DaoConfig httpConfig = daoConfigMap.get(WolfHttpLogInfoDao.class).clone();
        httpConfig.initIdentityScope(type);
        wolfHttpLogInfoDao = new WolfHttpLogInfoDao(httpConfig, this);
        // Links the entity class to its DAO, so the session's generic insert, update and load
        // calls on a WolfHttpLogInfo reach this DAO.
        registerDao(WolfHttpLogInfo.class, wolfHttpLogInfoDao);
        DaoConfig exceptionConfig = daoConfigMap.get(WolfExceptionInfoDao.class).clone();
        exceptionConfig.initIdentityScope(type);
        wolfExceptionInfoDao = new WolfExceptionInfoDao(exceptionConfig, this);
        registerDao(WolfExceptionInfo.class, wolfExceptionInfoDao);
    }

    public WolfHttpLogInfoDao getWolfHttpLogInfoDao() {
        return wolfHttpLogInfoDao;
    }

    public WolfExceptionInfoDao getWolfExceptionInfoDao() {
        return wolfExceptionInfoDao;
    }
}
