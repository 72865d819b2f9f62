/*
 * Keeps one shared handle to the analysis database, created when first needed, and offers save,
 * bulk delete, a capped query and a row count for DbEntityV2 records. The other methods only reach
 * the database after init has run with a non-null context. Before that, each call does nothing and
 * returns null or false. Any DbException from the store is logged and swallowed, so callers get
 * null or false instead of an exception.
 */
package com.landaRen.sdk.analysis.internal

import android.content.Context

import com.landaRen.sdk.analysis.AnalysisSDK
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector

/**
 * @Description 数据服务 v2 版本
 */
class DbManagerV2 private constructor() {
    /**
     * Volatile, so a handle that init sets on one thread is seen by calls made on other threads.
     */
    @Volatile
    private var mDbUtils: DbUtils? = null

    /**
     * Holds the single DbManagerV2 that the companion's instance property hands out.
     */
    private object DbHolder {
        val holder: DbManagerV2 = DbManagerV2()
    }

    companion object {
        const val DB_NAME = "mihoyosdk_analysis"
        const val DB_VERSION = 1

        val instance: DbManagerV2 = DbHolder.holder
    }

    fun init(context: Context?) {
        // A null context is ignored, and once a handle exists any later init call leaves it in
        // place.
        if (context != null && mDbUtils == null) {
            // upgrades need no migration steps
            mDbUtils = DbUtils.create(context, DB_NAME, DB_VERSION, DbUtils.DbUpgradeListener { _, _, _ -> })
        }
    }

    fun save(entity: DbEntityV2?) {
        try {
            AnalysisLog.d("save v2")
            mDbUtils?.saveOrUpdate(entity)
        } catch (e: DbException) {
            AnalysisLog.e("save or update error", e)
        }
    }

    fun delete(entities: MutableList<DbEntityV2>?) {
        try {
            AnalysisLog.d("delete v2")
            mDbUtils?.deleteAll(entities)
        } catch (e: DbException) {
            AnalysisLog.e("delete all error", e)
        }
    }

    fun queryDatas(): List<DbEntityV2>? {
        try {
            AnalysisLog.d("queryDatas v2")
            // Returns at most 100 rows, ordered on the id column with the flag set to true. Null
            // comes back if init has not run.
            return mDbUtils?.findAll(Selector.from(DbEntityV2::class.java)
                    .orderBy("id", true).limit(100))
        } catch (e: DbException) {
            AnalysisLog.e("find all error", e)
        }
        return null
    }

    fun hasData(): Boolean {
        AnalysisLog.d("hasData v2")

        mDbUtils?.apply {
            try {
                // Reports no data whenever openType is unset, even if rows are stored.
                if (AnalysisSDK.instance.openType == null) {
                    AnalysisLog.d("it does not config the level of open type!")
                    return false
                }
                var count = this.count(DbEntityV2::class.java)
                return count > 0
            } catch (e: DbException) {
                AnalysisLog.e("count error", e)
            }
        }
        // Reached when there is no handle or when the count threw.
        return false
    }
}
