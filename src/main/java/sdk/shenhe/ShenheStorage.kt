/*
 * Stores pending events for one business id in a database opened under a business-specific name,
 * plus two bounded in-memory queues for high and normal priority. On creation it opens the
 * database, applies the expiry strategy, counts rows, preloads both queues and sends init
 * statistics to Monitor. saveEvent writes to a queue and to the database while the count is under
 * the cap. queryEvents hands out batches from the queues and prefers high priority, deleteEvents
 * removes sent events, and fillWithStorage tops the queues up from the database. Each of these
 * four methods takes the same lock.
 */
package sdk.shenhe

import android.content.Context
import activitytrack.DeviceInfo2
import activitytrack.LimitQueue
import aerial.log.LoggerProvider
import app.monitor2.Monitor
import com.landaren.astrolabe.shenhe.ExpiredStrategy
import com.landaren.astrolabe.shenhe.Priority

class ShenheStorage(context: Context,
                    businessID : String,
                    private val config :ShenHeConfig
            ) : EventDao {
    companion object {
        private const val TAG = "ShenheStorage"
    }

    /**
     * Tracked in memory instead of re-counted: it is seeded from the database after expiry
     * cleanup, raised by saveEvent, lowered by deleteEvents, and checked against dbMaxCount to
     * refuse new events.
     */
    @Volatile
    private var dbCurCount = 0//curCount

    private var dbMaxCount = 0//db最大条目数

    private val highPriorityQueue = LimitQueue<DbEvent>(config.memoryCacheSize)//高优队列

    private val normalPriorityQueue = LimitQueue<DbEvent>(config.memoryCacheSize)//普通队列

    private var database: EventDbHelper

    /**
     * Makes sure the over-limit statistic goes to Monitor at most once for each instance.
     */
    private var overLimitReported = false

    init {
        //初始化database
        database = EventDbHelper(
            context,
            "mihoyo-shenhe",
            "shenhe_$businessID",
            null,
            1
        )
        database.initDatabase()
        dbMaxCount = config.dbMaxCount

        //策略选择
        when (config.expiredStrategy) {
            ExpiredStrategy.NONE -> {
                //啥也不干
            }

            ExpiredStrategy.EXPIRED -> {
                //超时删除
                database.deleteExpired(config.expiredTime)
            }
        }

        // Counted after the expiry cleanup, so rows removed there are not included.
        dbCurCount = database.getCount()

        LoggerProvider.logger.i(TAG,"dbCurCount: $dbCurCount")

        //从数据库中最大限度读取一部分数据 到缓存队列中
        loadFromDb()
        //init统计
        reportInitStats()
    }


    /**
     * 删除event
     */
    @Synchronized
    override  fun deleteEvents(datas: List<DbEvent>) {
        // The list may mix priorities, so it is removed from both queues. The count drops by the
        // list size before the database delete.
        dbCurCount -= datas.size
        LoggerProvider.logger.i(TAG,"delData success, dbCurCount: $dbCurCount")
        highPriorityQueue.removeData(datas)
        normalPriorityQueue.removeData(datas)
        database.deleteEvents(datas)
    }


    /**
     * 查询
     */
    @Synchronized
    override fun queryEvents(queryCount: Int, priority: Priority) : List<DbEvent>?{
        //依次尝试从高优队列和普通队列取数据
        var list: List<DbEvent>

        //只从普通队列取数据
        if (highPriorityQueue.size() <= 0) {
            // With no high-priority events, a batch goes out only once the normal queue holds a
            // full queryCount. Returning null tells the caller there is nothing to send yet, for
            // example with 7 queued and a queryCount of 10.
            if (normalPriorityQueue.size() < queryCount) {
                //如果普通队列数据不足一条合并，则继续搜集
                LoggerProvider.logger.i(TAG,
                    "【queryData】skip : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}"
                )
                return null
            }

            LoggerProvider.logger.i(TAG,
                "【queryData】fill normal event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}"
            )
            return normalPriorityQueue.getRecent(queryCount)
        }

        //只从高优队列取数据
        if (highPriorityQueue.size() >= queryCount) {
            LoggerProvider.logger.i(TAG,
                "【queryData】fill high event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}"
            )
            // There are enough high-priority events for a full batch, so normal ones wait.
            return highPriorityQueue.getRecent(queryCount)
        }

        //混合队列数据
        LoggerProvider.logger.i(TAG,
            "【queryData】fill mix event : queryCount: $queryCount, highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: ${normalPriorityQueue.size()}"
        )
        // Mixed batch: high-priority events come first and normal ones fill the rest. With a
        // queryCount of 10 and 4 high events returned, leftQueryCount is 6, so up to 6 normal
        // events are added.
        list = highPriorityQueue.getRecent(queryCount)
        val leftQueryCount = queryCount - list.size
        list += normalPriorityQueue.getRecent(leftQueryCount)

        return list

    }


    /**
     * 保存
     */
    @Synchronized
    override fun saveEvent(event :DbEvent) {
        //数据库最大存储限制
        if (dbCurCount >= dbMaxCount) {
            // Events that arrive at the cap are dropped, not queued. With dbMaxCount 2000 and 2000
            // stored, nothing is saved until deleteEvents lowers the count.
            LoggerProvider.logger.w(TAG,"saveData failed, db count over limit, dbCurCount: $dbCurCount, dbMaxCount: $dbMaxCount，skip: $event")
            //超限监控上报
            if(!overLimitReported){
                overLimitReported = true
                val params = mapOf(
                    "report_sdk_tag" to "db_count_limit",
                    "device_id" to DeviceInfo2.deviceId
                )
                Monitor.instance.enqueue(params)
                LoggerProvider.logger.w(TAG,"monitor db count over limit")
            }
            return
        }

        dbCurCount ++
        LoggerProvider.logger.i(TAG,"saveData success, dbCurCount: $dbCurCount")

        // The event is also written to the database, so fillWithStorage can later reload it into a
        // queue.
        if (event.isHigh) {
            highPriorityQueue.offer(event)
        } else {
            normalPriorityQueue.offer(event)
        }
        database.saveEvent(event)
    }


    /**
     * *****************************队列和数据库交互方法**************************
     */


    /**
     * 从数据库中读取event缓存到内存
     */
    @Synchronized
    fun fillWithStorage()  {
        // The high queue is refilled only when empty. Its size is then 0, so needGetFromDB equals
        // memoryCacheSize, for example 30.
        highPriorityQueue.takeIf { it.size() == 0 }?.let { q->
            //备注：高优不能太少，少的时候多读
            val needGetFromDB = config.memoryCacheSize - q.size()
            if (needGetFromDB > 0) {
                database.queryEvents(needGetFromDB, Priority.HIGH)?.let {
                    LoggerProvider.logger.i(TAG,"【fillWithStorage】: highPriorityQueue currentSize: ${q.size()}: needGetFromDB: $needGetFromDB, realGetFromDB: ${it.size}")
                    q.addAll(it.toMutableList())
                }
            }
        }

        // The normal queue is refilled once it falls below reportSize. With a cache of 30 and 4
        // queued, up to 26 rows are requested.
        normalPriorityQueue.takeIf { it.size() < config.reportSize }?.let { q->
            //备注：普通不能太少，少的时候多读
            LoggerProvider.logger.i(TAG,"【fillWithStorage】:normalPriorityQueue current size is ${q.size()}, less then reportSize: ${config.reportSize}, try to get from db")
            val needGetFromDB = config.memoryCacheSize - q.size()
            if (needGetFromDB > 0) {
                database.queryEvents(needGetFromDB, Priority.NORMAL)?.let {
                    LoggerProvider.logger.i(TAG,"【fillWithStorage】: normalPriorityQueue currentSize: ${q.size()}: needGetFromDB: $needGetFromDB, realGetFromDB: ${it.size}")
                    q.addAll(it.toMutableList())
                }
            }
        }
    }

    /**
     * 初始化时，从数据库中读取event缓存到内存
     */
    private fun loadFromDb() {
        // Called only from init; each queue requests up to memoryCacheSize rows of its own
        // priority.
        database.queryEvents(config.memoryCacheSize, Priority.HIGH)?.let {
            highPriorityQueue.addAll(it.toMutableList())
        }
        database.queryEvents(config.memoryCacheSize, Priority.NORMAL)?.let {
            normalPriorityQueue.addAll(it.toMutableList())
        }
    }

    /**
     * ***********************************统计方法**************************************
     */

    private fun reportInitStats() {
        // Reads the row count for each priority and sends both to Monitor as strings under the
        // shenhe_init tag.
        val highSize = database.getCountByPriority(Priority.HIGH).toString()
        val normalSize = database.getCountByPriority(Priority.NORMAL).toString()
        //上报参数
        val params = mapOf(
            "report_sdk_tag" to "shenhe_init",
            "high" to highSize,
            "normal" to normalSize
        )
        Monitor.instance.enqueue(params)
    }
}
