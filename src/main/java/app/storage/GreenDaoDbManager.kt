/*
 * Opens a GreenDao database and keeps one DAO per entity class, keyed by the class's simple name,
 * for the storage operations. The constructor builds the session and fills that map from
 * caller-supplied providers plus the two built-in entity DAOs. Every operation then resolves its
 * DAO through getDao and does nothing, or returns null, zero or an empty list, when the class has
 * no entry. The query helpers combine an optional where condition, a sort property found by name
 * and an optional limit.
 */
package app.storage

import com.landaren.wolf.base.entities.WolfExceptionInfo
import com.landaren.wolf.base.entities.WolfHttpLogInfo
import com.landaren.wolf.base.entities.WolfInfoProtocol
import com.landaren.wolf.base.greendao.DaoMaster
import com.landaren.wolf.base.greendao.DaoSession
import android.app.Application
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.WhereCondition
import logging.Logger
import dao.DaoProvider

class GreenDaoDbManager constructor(
    private val application: Application,
    extraDaoProvider: ArrayList<DaoProvider> = ArrayList()
) : DbOperations {

    private val dbName = "wolf-apm"
    /**
     * Keyed by simple name only, so two classes with the same simple name in different packages
     * share one slot and the last one put wins.
     */
    private val daoMap = HashMap<String, AbstractDao<Any, Long>>()
    private var daoSession: DaoSession? = null

    fun getApplication() = application

    init {
        val devOpenHelper = DaoMaster.DevOpenHelper(application, dbName)
        daoSession = DaoMaster(devOpenHelper.writableDb).newSession()
        // buildDaoList puts custom providers before the built-ins, so a custom provider for
        // WolfHttpLogInfo or WolfExceptionInfo is overwritten here by the built-in DAO.
        buildDaoList(daoSession!!, extraDaoProvider).forEach {
            daoMap[it.clazz.simpleName] = it.dao
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getDao(clazz: Class<T>): AbstractDao<T, Long>? {
        // The cast is unchecked, so a mismatched T only fails later, when an entity from this DAO
        // is used.
        return daoMap[clazz.simpleName] as AbstractDao<T, Long>?
    }

    @Suppress("UNCHECKED_CAST")
    fun buildDaoList(
        ds: DaoSession,
        customDaoProvider: ArrayList<DaoProvider>
    ): List<DaoProvider> {
        val daoList = ArrayList<DaoProvider>()
        daoList.addAll(customDaoProvider)

        ds.wolfHttpLogInfoDao.let {
            daoList.add(DaoProvider(WolfHttpLogInfo::class.java as Class<Any>, it as AbstractDao<Any, Long>))
        }

        ds.wolfExceptionInfoDao.let {
            daoList.add(DaoProvider(WolfExceptionInfo::class.java as Class<Any>, it as AbstractDao<Any, Long>))
        }
        return daoList
    }

    override fun <T : WolfInfoProtocol> getById(clazz: Class<T>, key: Long): T? {
        return loadById(clazz, key)
    }

    override fun <T : WolfInfoProtocol> saveOrUpdate(clazz: Class<T>, obj: WolfInfoProtocol, key: Long) {
        val dao = getDao(obj.javaClass) ?: return
        // The existence check goes through the DAO for clazz, while the write goes through the DAO
        // for obj's runtime class.
        if (loadById(clazz, key) == null) {
            dao.save(obj)
        } else {
            dao.update(obj)
        }
    }

    override fun save(obj: WolfInfoProtocol) {
        val dao = getDao(obj.javaClass) ?: return
        dao.save(obj)
        Logger.logWithTag(
            "wolf-storage-log",
            "save data time : ${obj.time} name : ${obj.pageName} class:${obj.javaClass.name}"
        )
    }

    override fun <T : WolfInfoProtocol> listDistinctValues(
        clazz: Class<T>,
        columnName: String
    ): List<String> {
        val dao = getDao(clazz) ?: return emptyList()
        // columnName goes into raw SQL, so only accept a real column of this table
        if (dao.allColumns.none { it.equals(columnName, ignoreCase = true) }) return emptyList()
        // The check above is case-insensitive, so the column name is inserted exactly as the
        // caller spelled it.
        val distinctSql = "SELECT DISTINCT $columnName FROM ${dao.tablename};"
        val rawQuery = daoSession?.database?.rawQuery(distinctSql, null) ?: return emptyList()
        val list = ArrayList<String>()
        rawQuery.use {
            while (rawQuery.moveToNext()) {
                val string = rawQuery.getString(0)
                list.add(string)
            }
        }
        return list
    }

    // === [自定义] ===
    override fun <T> deleteAll(clazz: Class<T>) {
        val dao = getDao(clazz) ?: return
        dao.deleteAll()
    }

    /**
     * 根据key删除数据
     */
    override fun <T> deleteByKey(clazz: Class<T>, key: Long) {
        val executeSql = getDao(clazz) ?: return
        executeSql.deleteByKey(key)
    }

    override fun <T> countAll(clazz: Class<T>): Long {
        val dao = getDao(clazz)
        // A class with no registered DAO counts as 0 rows.
        return dao?.queryBuilder()?.count() ?: 0
    }


    /**
     * 删除符合条件的数据
     */
    fun <T : WolfInfoProtocol> deleteWhere(clazz: Class<T>, condition: WhereCondition) {
        // Matching rows are loaded first with queryList's defaults (sorted by "time", no limit),
        // then deleted one at a time.
        queryList(clazz, condition).forEach {
            val dao = getDao(clazz) ?: return
            dao.delete(it)
        }
    }

    fun <T : WolfInfoProtocol> loadById(clazz: Class<T>, sid: Long): T? {
        val dao = getDao(clazz)
        // Looks the entity up by row id, not through a query on the key property.
        return dao?.loadByRowId(sid)
    }

    fun <T : WolfInfoProtocol> queryList(
        clazz: Class<T>,
        where: WhereCondition? = null,
        sortField: String = "time",
        limit: Int = 0,
        desc: Boolean = false
    ): List<T> {
        val dao = getDao(clazz)
        // The sort field is matched against property names, not column names, and the result is
        // null when nothing matches.
        val property = findProperty(dao, sortField)
        val builder = dao?.queryBuilder()

        // A limit of 0 means no limit is applied.
        if (limit != 0) {
            builder?.limit(limit)
        }

        Logger.log("orderDesc:${desc}")
        if (desc) {
            builder?.orderDesc(property)
        } else {
            builder?.orderAsc(property)
        }

        if (where != null) {
            builder?.where(where)
        }
        return builder?.build()?.list() ?: emptyList()
    }


    fun <T> findProperty(dao: AbstractDao<T, Long>?, columnName: String): Property? {
        var columnIndex: Property? = null
        dao?.properties?.let {
            for (forIndex in it.indices) {
                // The comparison is exact and case-sensitive, and the first matching property is
                // returned.
                if (it[forIndex].name.equals(columnName)) {
                    return it[forIndex]
                }
            }
        }
        // Reached only when no property matched, so this returns null.
        return columnIndex
    }


}
