/*
 * Stores monitoring records in a greenDAO database named "wolf-apm" and looks up each entity's DAO
 * by the simple name of its class. The constructor opens a writable database and one session, then
 * registers the caller's extra bindings followed by built-in ones for HTTP log and exception
 * records. When a class has no registered DAO, each operation does nothing or returns null, 0 or
 * an empty list. Every method first asks the companion's m__m whether the call is redirected. If
 * it is, the arguments go to m__m and its result is returned instead of running the method's own
 * body.
 */
package app.monitor4

import android.app.Application
import app.panel.DaoBinding
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.wolf.base.entities.WolfExceptionInfo
import com.landaren.wolf.base.entities.WolfHttpLogInfo
import com.landaren.wolf.base.entities.WolfInfoProtocol
import com.landaren.wolf.base.greendao.DaoMaster
import com.landaren.wolf.base.greendao.DaoSession
import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.database.Database
import org.greenrobot.greendao.query.WhereCondition
import wolf.monitor.WolfLogger

public class WolfStorage(
    private val application: Application,
    extraDaoProvider: ArrayList<DaoBinding> = arrayListOf()
) : StorageDao {

    private val dbName = "wolf-apm"
    /**
     * A later binding with the same simple name replaces an earlier one. The built-ins are added
     * after the extras, so they win over an extra binding that shares their simple name.
     */
    private val daoMap = hashMapOf<String, AbstractDao<Any, Long>>()

    /**
     * Assigned once in init and never cleared.
     */
    private var daoSession: DaoSession? = null

    init {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version rises,
        // so stored records do not survive a schema upgrade.
        val helper: DaoMaster.DevOpenHelper = DaoMaster.DevOpenHelper(application, dbName)
        val db: Database = helper.writableDb
        val daoSession = DaoMaster(db).newSession()
        this.daoSession = daoSession
        this.buildDaoList(daoSession, extraDaoProvider).forEach {
            val simpleName = it.clazz.simpleName
            daoMap[simpleName] = it.dao
        }
    }

    override fun <T : Any?> deleteById(clazz: Class<T>, id: Long) {
        // The second argument is a fixed index for each method, which tells m__m which method is
        // being redirected.
        if (m__m?.isRedirect("-28be81b9", 3) == true) {
            m__m?.invocationDispatch("-28be81b9", 3, this, clazz, id)
            return
        }
        val dao = getDao(clazz)
        dao?.deleteByKey(id)
    }

    override fun <T : WolfInfoProtocol> updateById(
        clazz: Class<T>,
        info: WolfInfoProtocol,
        id: Long
    ) {
        if (m__m?.isRedirect("-28be81b9", 0) == true) {
            m__m?.invocationDispatch("-28be81b9", 0, this, clazz, info, id)
            return
        }
        // The DAO comes from info's runtime class, but the existence check goes through clazz. If
        // no row has this id the object is saved, otherwise it is updated. Nothing happens when
        // info's class has no DAO.
        val dao = info.javaClass.let { getDao<WolfInfoProtocol>(it) }
        if (dao != null) {
            val existing = loadById(clazz, id)
            if (existing == null) {
                dao.save(info)
            } else {
                dao.update(info)
            }
        }
    }

    override fun insert(info: WolfInfoProtocol) {
        if (m__m?.isRedirect("-28be81b9", 2) == true) {
            m__m?.invocationDispatch("-28be81b9", 2, this, info)
            return
        }
        // The lookup uses the runtime class of info, so a subclass with its own simple name needs
        // its own binding.
        val dao: AbstractDao<WolfInfoProtocol, Long>? =
            info.javaClass.let { getDao<WolfInfoProtocol>(it) }
        if (dao != null) {
            // greenDAO's save inserts when the entity key is null and updates otherwise.
            dao.save(info)
            WolfLogger.logInfoWithTag(
                "wolf-storage-log",
                "save data time : ${info.time} name : ${info.pageName} class:${info.javaClass.name}"
            )
        }
    }

    override fun <T : WolfInfoProtocol> queryColumnValues(
        clazz: Class<T>,
        columnName: String
    ): List<String> {
        if (m__m?.isRedirect("-28be81b9", 4) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                4,
                this,
                clazz,
                columnName
            ) as List<String>
        }
        val dao = getDao(clazz)
        if (dao != null) {
            // columnName must name a column of the DAO's table. DISTINCT returns each value once,
            // for example three rows with page names "a", "a", "b" give ["a", "b"].
            val sql = "SELECT DISTINCT ${columnName} FROM ${dao.tablename};"
            val cursor = daoSession?.database?.rawQuery(sql, null)
            if (cursor != null) {
                val results = mutableListOf<String>()
                while (cursor.moveToNext()) {
                    // Only the first column is read, and a NULL value adds a null entry.
                    results.add(cursor.getString(0))
                }
                cursor.close()
                return results
            }
        }
        return emptyList()
    }

    override fun <T : WolfInfoProtocol> queryById(clazz: Class<T>, id: Long): T? {
        if (m__m?.isRedirect("-28be81b9", 1) == true) {
            return m__m?.invocationDispatch("-28be81b9", 1, this, clazz, id) as T?
        }
        return loadById(clazz, id)
    }

    override fun <T : Any?> deleteAll(clazz: Class<T>) {
        if (m__m?.isRedirect("-28be81b9", 10) == true) {
            m__m?.invocationDispatch("-28be81b9", 10, this, clazz)
            return
        }
        val dao = getDao(clazz)
        dao?.deleteAll()
    }

    override fun <T : Any?> countRows(clazz: Class<T>): Long {
        if (m__m?.isRedirect("-28be81b9", 5) == true) {
            return m__m?.invocationDispatch("-28be81b9", 5, this, clazz) as Long
        }
        val dao = getDao(clazz)
        // Runs a count query. With no DAO the result is 0.
        return dao?.queryBuilder()?.count() ?: 0
    }

    private fun <T> getDao(entitiesClass: Class<T>): AbstractDao<T, Long>? {
        if (m__m?.isRedirect("-28be81b9", 11) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                11,
                this,
                entitiesClass
            ) as AbstractDao<T, Long>?
        }
        // The cast is unchecked, so the binding registered for a simple name must really hold
        // entities of that class.
        return daoMap[entitiesClass.simpleName] as AbstractDao<T, Long>?
    }

    public fun <T : WolfInfoProtocol> deleteWhere(clazz: Class<T>, condition: WhereCondition) {
        if (m__m?.isRedirect("-28be81b9", 6) == true) {
            m__m?.invocationDispatch("-28be81b9", 6, this, clazz, condition)
            return
        }
        // Loads every matching row, ordered by time, then deletes the rows one at a time through
        // the same DAO.
        val list = queryList(clazz, condition)
        list?.forEach {
            val dao = getDao(clazz)
            dao?.delete(it)
        }
    }

    private fun buildDaoList(
        daoSession: DaoSession,
        extraDaoProvider: ArrayList<DaoBinding>
    ): List<DaoBinding> {
        if (m__m?.isRedirect("-28be81b9", 12) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                12,
                this,
                daoSession,
                extraDaoProvider
            ) as List<DaoBinding>
        }
        val list = arrayListOf<DaoBinding>()
        // The extras go first, so the built-in bindings added next override them in daoMap.
        list.addAll(extraDaoProvider)
        list.add(
            DaoBinding(
                WolfHttpLogInfo::class.java as Class<Any>,
                daoSession.wolfHttpLogInfoDao as AbstractDao<Any, Long>
            )
        )
        list.add(
            DaoBinding(
                WolfExceptionInfo::class.java as Class<Any>,
                daoSession.wolfExceptionInfoDao as AbstractDao<Any, Long>
            )
        )
        return list
    }

    fun getApplication(): Application {
        if (m__m?.isRedirect("-28be81b9", 13) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                13,
                this,
                EmptyArgs.EMPTY
            ) as Application
        }
        return application
    }

    private fun <T : WolfInfoProtocol> loadById(clazz: Class<T>, id: Long): T? {
        if (m__m?.isRedirect("-28be81b9", 7) == true) {
            return m__m?.invocationDispatch("-28be81b9", 7, this, clazz, id) as T?
        }
        val dao = getDao<T>(clazz)
        // Loads by SQLite row id and returns null when no row has that id.
        return dao?.loadByRowId(id)
    }

    fun <T : WolfInfoProtocol> queryList(
        clazz: Class<T>,
        condition: WhereCondition? = null,
        sortField: String = "time",
        count: Int = 0,
        orderDesc: Boolean = false
    ): List<T> {
        if (m__m?.isRedirect("-28be81b9", 8) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                8,
                this,
                clazz,
                condition,
                sortField,
                count,
                orderDesc
            ) as List<T>
        }
        val dao = getDao(clazz)
        // Matches sortField against the property names greenDAO generates from the entity fields,
        // such as "time".
        val property = findProperty(dao, sortField)
        var queryBuilder = dao?.queryBuilder()

        // A count of 0 means no limit. For example, count 20 with orderDesc true returns the 20
        // rows with the highest time.
        if (count != 0) {
            queryBuilder?.limit(count)
        }
        WolfLogger.logInfo("orderDesc:" + orderDesc)
        if (orderDesc) {
            queryBuilder?.orderDesc(property)
        } else {
            queryBuilder?.orderAsc(property)
        }
        if (condition != null) {
            queryBuilder?.where(condition)
        }
        // With no DAO, the builder is null and the result is an empty list.
        return queryBuilder?.build()?.list() ?: emptyList()
    }

    private fun <T> findProperty(dao: AbstractDao<T, *>?, field: String): Property? {
        if (m__m?.isRedirect("-28be81b9", 9) == true) {
            return m__m?.invocationDispatch(
                "-28be81b9",
                9,
                this,
                dao,
                field
            ) as Property?
        }
        dao?.properties?.forEach {
            if (it.name == field) {
                // Returns the first property with that name, or null after checking them all.
                return it
            }
        }
        return null
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field. While it is null, every method runs its
         * own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
