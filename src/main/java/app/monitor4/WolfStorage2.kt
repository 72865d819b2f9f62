/*
 * Sets up a single shared storage front over a lazily built WolfStorage and a private thread pool.
 * init must run first, since it supplies the application and config that building the store needs.
 * Writes can go straight to the store on the calling thread or be queued on the pool, and each
 * insert is followed by a change notification. Queries always run on the pool and hand their rows
 * to a callback. Clearing maps a feature name to its entity class and deletes that table on the
 * pool.
 */
package app.monitor4

import android.app.Application
import app.panel.PayEvent
import app.support.AsyncRunner
import app.support.ProcessUtils
import com.landaren.wolf.base.entities.WolfExceptionInfo
import com.landaren.wolf.base.entities.WolfHttpLogInfo
import com.landaren.wolf.base.entities.WolfInfoProtocol
import org.greenrobot.greendao.Property
import org.greenrobot.greendao.query.WhereCondition
import io.reactivex.disposables.Disposable
import wolf.monitor.MonitorHost
import wolf.monitor.WolfLogger
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object WolfStorage2 {
    private lateinit var mApp: Application

    private var listeners = ArrayList<ChangeListener>()
    var config: PayEvent = PayEvent()
    /**
     * Built on first use from mApp and config.bindings, so init must assign both before anything
     * touches dao.
     */
    private val dao by lazy { WolfStorage(mApp, config.bindings) }
    private val pendingJobs = ArrayList<Disposable>()
    /**
     * The queue is unbounded, so tasks wait behind the 5 core threads instead of starting extra
     * ones. allowCoreThreadTimeOut lets even core threads exit after 10 idle seconds.
     */
    private val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(5, 10, 10,
            TimeUnit.SECONDS, LinkedBlockingDeque(),
            DbThreadFactory
        )
            .apply { allowCoreThreadTimeOut(true) }

    private object DbThreadFactory : ThreadFactory {
        override fun newThread(run: Runnable?): Thread {
            // Appending the creation time in milliseconds gives each thread its own name.
            return Thread(run, "wolf_db_manager_thread" + System.currentTimeMillis())
        }
    }

    /**
     * Both fields are assigned before any dao use, so the lazy store sees a real application and
     * config.
     */
    fun init(application: Application, config: PayEvent) {
        mApp = application
        WolfStorage2.config = config
        // wipe the tables the config asks to be cleared on startup
        AsyncRunner.runAsync({
            WolfStorage2.config.cleanClassNames().forEach {
                dao.deleteAll(ProcessUtils.getLogInfoClass(it))
            }
        }, executor)
        // drop a table completely once it holds more rows than its configured limit
        config.maxCountMap().forEach {
            val processClazz = ProcessUtils.getLogInfoClass(it.key)
            val count = dao.countRows(processClazz)
            if (count > it.value) {
                dao.deleteAll(processClazz)
            }
        }
        WolfLogger.logInfo("WolfStorage init success!!")
    }


    /**
     * Inserts and notifies on the caller's thread.
     */
    fun save(info: WolfInfoProtocol) {
        dao.insert(info)
        notifyListeners(info)
    }

    fun insertAsync(info: WolfInfoProtocol) {
        // notifyListeners is passed separately from the insert, as the third argument.
        val disposable = AsyncRunner.runAsync(
            { dao.insert(info) }, executor,
            { notifyListeners(info) }
        )
        try {
            // Locked because callers on several threads share this list. Disposed jobs are pruned
            // first, so the list does not keep growing.
            synchronized(pendingJobs) {
                pendingJobs.removeAll { it.isDisposed }
                pendingJobs.add(disposable)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun <T : WolfInfoProtocol> queryList(
        ktClass: Class<T>,
        condition: Pair<Property, Any>? = null,
        sortField: String = "time",
        count: Int = 0,
        orderDesc: Boolean = false,
        loadResult: ((List<T>) -> Unit)
    ) {
        AsyncRunner.runAsyncWithResult({
            // A null condition leaves this null, so the query has no filter.
            var tmpCondition: WhereCondition? = null
            condition?.let {
                tmpCondition = it.first?.eq(it.second)
            }
            dao.queryList(
                ktClass,
                tmpCondition,
                sortField, count, orderDesc
            )
        }, executor,{
            loadResult(it)
        })
    }

    interface ChangeListener {
        fun onChanged(value: Any)
    }

    private fun notifyListeners(value: Any) {
        listeners.forEach {
            it.onChanged(value)
        }
    }

    fun <T> clearClass(clazz: Class<T>) {
        AsyncRunner.runAsync({
            dao.deleteAll(clazz)
        }, executor)
    }

    /**
     * Names other than the exception and network features are ignored.
     */
    fun clearByName(featureName: String) {
        when (featureName) {
            MonitorHost.exceptionFeature.name -> {
                clearClass(WolfExceptionInfo::class.java)
            }
            MonitorHost.netFeature.name -> {
                clearClass(WolfHttpLogInfo::class.java)
            }
        }
    }

    /**
     * Queues two independent deletions, one for each feature table.
     */
    fun clearAll() {
        MonitorHost.let {
            clearByName(it.exceptionFeature.name)
            clearByName(it.netFeature.name)
        }
    }
}
