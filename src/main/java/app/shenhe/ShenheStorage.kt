/*
 * Persists report events for one business in a database and keeps two bounded in-memory queues,
 * one high and one normal priority, as the source of upload batches. On construction it optionally
 * drops expired rows, records the row count and preloads both queues. saveData writes each event
 * to its queue and to the database unless the count limit is reached. queryData hands out batches
 * from the queues, delData removes sent events from the queues and the database, and
 * fillWithStorage refills the queues from the database. All public methods are synchronized on the
 * instance.
 */
package app.shenhe

import android.content.Context
import com.landaren.astrolabe.monitor.DBEvent
import com.landaren.astrolabe.monitor.DBHelper
import com.landaren.astrolabe.monitor.IStorage
import com.landaren.astrolabe.monitor.Priority
import com.landaren.astrolabe.monitor.monitor.Monitor
import com.landaren.astrolabe.shenhe.ExpiredStrategy
import util.DeviceContext
import util.EventQueue
import X8.C_2
import log.Logger

internal class ShenheStorage(context: Context, businessID: String, val config: ShenHeConfig) : IStorage {

    /**
     * Tracked in memory rather than by re-counting rows: it is set from the database at startup,
     * raised by saveData and lowered by delData.
     */
    @Volatile
    private var dbCurCount: Int
    private var maxCount = config.dbMaxCount

    private var dbHelper =
        DBHelper(context, "example-shenhe", "shenhe_$businessID", null, 1).apply { init() }

    private val highPriorityQueue = EventQueue<DBEvent>(config.memoryCacheSize)
    private val normalPriorityQueue = EventQueue<DBEvent>(config.memoryCacheSize)

    /**
     * Set once the limit event has been sent and never cleared, so the monitor hears about the
     * overflow at most once per instance.
     */
    private var limitReported = false //是否已经上报过db超过限制

    init {
        // Expired rows are removed before counting and preloading, so neither includes them.
        if (config.expiredStrategy == ExpiredStrategy.EXPIRED) dbHelper.expiredData(config.expiredTime)
        dbCurCount = dbHelper.count
        Logger.getInstance().i(TAG, "dbCurCount: $dbCurCount")
        loadInitialData()
    }

    // Tops up the in-memory queues from the database when they run low
    @Synchronized
    fun fillWithStorage() {
        // The high queue is refilled only when it is completely empty.
        val highPriority = highPriorityQueue.takeIf { it.size() == 0 }
        highPriority?.let { queue ->
            val needCount = config.memoryCacheSize - queue.size()

            if (needCount > 0) {
                dbHelper.queryData(needCount, Priority.HIGH)?.let {
                    Logger.getInstance().i(
                        TAG,
                        "【fillWithStorage】: highPriorityQueue currentSize: ${queue.size()}: " +
                            "needGetFromDB: $needCount, realGetFromDB: ${it.size}"
                    )
                    queue.addAll(C_2.X0(it))
                }
            }
        }

        // The normal queue is refilled as soon as it holds fewer events than one report batch. For
        // example, 7 events with reportSize 10 triggers a query for up to 30 - 7 = 23 more when
        // memoryCacheSize is 30.
        val normalPriority = normalPriorityQueue.takeIf { it.size() < config.reportSize } //需要给没那么较高优先级的数据
        normalPriority?.let { queue ->
            Logger.getInstance().i(
                TAG,
                "【fillWithStorage】:normalPriorityQueue current size is ${queue.size()}, " +
                    "less then reportSize: ${config.reportSize}, try to get from db"
            )
            val needCount = config.memoryCacheSize - queue.size()
            if (needCount > 0) {
                dbHelper.queryData(needCount, Priority.NORMAL)?.let {
                    Logger.getInstance().i(
                        TAG,
                        "【fillWithStorage】: normalPriorityQueue currentSize: ${queue.size()}: " +
                            "needGetFromDB: $needCount, realGetFromDB: ${it.size}"
                    )
                    queue.addAll(C_2.X0(it))
                }
            }
        }
    }

    private fun loadInitialData() {
        //加载优先级高的数据
        dbHelper.queryData(config.memoryCacheSize, Priority.HIGH)?.let { highPriorityQueue.addAll(C_2.X0(it)) }
        //加载优先级正常的数据
        dbHelper.queryData(config.memoryCacheSize, Priority.NORMAL)?.let { normalPriorityQueue.addAll(C_2.X0(it)) }
    }

    @Synchronized
    override fun delData(datas: List<DBEvent>) {
        dbCurCount -= datas.size
        Logger.getInstance().i(TAG, "delData success, dbCurCount: $dbCurCount")
        // Sent events are removed from both queues because a batch may mix priorities.
        highPriorityQueue.removeAll(datas)
        normalPriorityQueue.removeAll(datas)
        dbHelper.delData(datas)
    }

    @Synchronized
    override fun queryData(queryCount: Int, priority: Priority): List<DBEvent>? {
        // With no high-priority events, normal events are released only when a full queryCount is
        // available. Otherwise null is returned and nothing leaves the queue.
        if (highPriorityQueue.size() <= 0) { //high priority no more
            return if (normalPriorityQueue.size() < queryCount) {
                Logger.getInstance().i(
                    TAG,
                    "【queryData】skip : queryCount: $queryCount, " +
                        "highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: " +
                        normalPriorityQueue.size()
                )
                null
            } else {
                Logger.getInstance().i(
                    TAG,
                    "【queryData】fill normal event : queryCount: $queryCount," +
                        " highPriorityQueue size ${highPriorityQueue.size()}, " +
                        "normalPriorityQueue size: ${normalPriorityQueue.size()}"
                )
                normalPriorityQueue.poll(queryCount)
            }
        } else if (highPriorityQueue.size() >= queryCount) {
            //high priority more then querycount
            Logger.getInstance().i(
                TAG,
                "【queryData】fill high event : queryCount: $queryCount, " +
                    "highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: " +
                    normalPriorityQueue.size()
            )
            // Enough high-priority events fill the whole batch, so normal ones wait.
            return highPriorityQueue.poll(queryCount)
        } else {
            Logger.getInstance().i(
                TAG,
                "【queryData】fill mix event : queryCount: $queryCount, " +
                    "highPriorityQueue size ${highPriorityQueue.size()}, normalPriorityQueue size: " +
                    normalPriorityQueue.size()
            )
            // In the mixed case, all remaining high events come first and normal ones make up the
            // count. For example, queryCount 10 with 4 high events gives those 4 plus up to 6
            // normal ones.
            val mix = mutableListOf<DBEvent>()
            mix.addAll(highPriorityQueue.poll(queryCount))
            mix.addAll(normalPriorityQueue.poll(queryCount - mix.size))
            return mix
        }
    }

    @Synchronized
    override fun saveData(event: DBEvent) {
        // With a limit of 2000 a save at 2000 is dropped, so the count never passes the limit.
        if (dbCurCount >= maxCount) {
            Logger.getInstance().w(TAG, "saveData failed, db count over limit, dbCurCount: $dbCurCount, dbMaxCount: $maxCount，skip: $event")
            //监控db超过限制
            if (!limitReported) {
                limitReported = true
                Monitor.getInstance().monitor(
                    mapOf(
                        "report_tag" to "db_count_limit",
                        "device_id" to DeviceContext.getDeviceId()
                    )
                )
                Logger.getInstance().w(TAG, "monitor db count over limit")
            }
            return
        }
        dbCurCount++
        Logger.getInstance().i(TAG, "saveData success, dbCurCount: $dbCurCount")
        // Each accepted event goes to the memory queue for its priority and is also written to the
        // database.
        if (event.isHighPriority()) {
            highPriorityQueue.add(event)
        } else {
            normalPriorityQueue.add(event)
        }
        dbHelper.saveData(event)
    }

    companion object {
        private const val TAG = "ShenheStorage"
    }
}
