/*
 * Sets up the greenDAO schema for the two monitor tables. The master registers both DAO classes
 * against a database, and sessions are built from its config map. The open helpers create the
 * tables on first open, or drop and recreate them on an upgrade.
 */
package com.landaren.wolf.base.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** greenDAO master of the monitor database: the network log and exception tables. */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value goes to both the master and the open helper, so raising it sends an existing
     * database through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        WolfHttpLogInfoDao.createTable(db, ifNotExists);
        WolfExceptionInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        WolfHttpLogInfoDao.dropTable(db, ifExists);
        WolfExceptionInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WolfHttpLogInfoDao.class);
        registerDaoClass(WolfExceptionInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session scope, an entity loaded twice in one session comes back as the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the tables on first open. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    /** Drops and recreates the tables when the schema version changes. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every stored row of both tables is lost on upgrade, and no data is carried over.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
