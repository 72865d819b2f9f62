/*
 * Stores events in one SQLite table and reads, counts and deletes them, with each public call
 * holding the instance lock. initDatabase must run first, because it opens the writable database
 * and creates the table. Until then every operation finds a null database and does nothing,
 * returning null or zero. Content goes through CryptoUtils.h when saved and through CryptoUtils.f
 * when read. Queries pick one priority, newest first, capped at MAX_QUERY_COUNT rows; deletes go
 * by id or by age, and age-based deletes are reported through Monitor.
 */
package sdk.shenhe

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.SystemClock
import aerial.log.LoggerProvider
import app.monitor2.Monitor
import com.landaren.astrolabe.crypto.CryptoUtils
import com.landaren.astrolabe.shenhe.Priority
import java.util.concurrent.TimeUnit

internal class EventDbHelper(
    private val context: Context?,
    private val dbName: String?,
    private val tableName: String,
    private val factory: SQLiteDatabase.CursorFactory?,
    private val version: Int
) : SQLiteOpenHelper(
    context, dbName, factory, version
), EventDao {
    /**
     * Set only by initDatabase; every call below goes through ?. so each one is a no-op while this
     * is null.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Left empty because initDatabase creates the table itself with CREATE TABLE IF NOT EXISTS.
     */
    override fun onCreate(db: SQLiteDatabase?) {}

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {}

    /**
     * Writes one row keyed by the event id; any error is logged and dropped, so callers never see
     * a failure. insert returns -1 when the row is rejected, for example on a repeated id, and
     * that value is what gets logged.
     */
    @Synchronized
    override fun saveEvent(event: DbEvent) {
        try {
            val value = ContentValues().apply {
                put(COLUMN_ID, event.id)
                put(COLUMN_CONTENT, CryptoUtils.h(event.content))
                put(COLUMN_CREATE_TIME, event.createTime)
                put(COLUMN_PRIORITY, event.priority)
                put(COLUMN_IS_SENSITIVE, event.sensitive)
            }
            val rowId = database?.insert(tableName, null, value)
            LoggerProvider.logger.i(TAG, "save row：$rowId")
        } catch (e: Throwable) {
            LoggerProvider.logger.warn(TAG, "saveData failed", e)
        }
    }

    /**
     * Wraps the actual read so that any error is logged, reported through Monitor and turned into
     * a null result.
     */
    @Synchronized
    override fun queryEvents(queryCount: Int, priority: Priority): List<DbEvent>? {
        try {
            return queryEventsFromDb(queryCount, priority)
        } catch (e: Throwable) {
            LoggerProvider.logger.warn(TAG, "queryData failed", e)
            Monitor.instance.report("db_query_exception",e)
        }
        return null
    }

    private fun queryEventsFromDb(queryCount: Int, priority: Priority): List<DbEvent>? {
        // A zero or negative count asks for nothing, so null is returned before the database is
        // touched.
        if (queryCount <= 0) {
            LoggerProvider.logger.w(TAG, "【queryDataDB】: queryCount: $queryCount, return null")
            return null
        }
        val columns = arrayOf(
            COLUMN_ID,
            COLUMN_CONTENT,
            COLUMN_CREATE_TIME,
            COLUMN_PRIORITY,
            COLUMN_IS_SENSITIVE
        )
        // The row limit rides on the ORDER BY clause and is clamped to 1..MAX_QUERY_COUNT, so a
        // request for 500 reads at most 200 rows, newest createTime first.
        val orderBy: String =
            "$COLUMN_CREATE_TIME DESC limit ${queryCount.coerceIn(1, MAX_QUERY_COUNT)}"
        // Only rows whose priority column matches the requested priority value are selected; a
        // null database gives a null cursor and so an empty result.
        val cursor = database?.query(
            tableName, columns, "$COLUMN_PRIORITY=?",
            arrayOf(priority.value.toString()),
            null, null, orderBy
        )
        val startTime = SystemClock.elapsedRealtimeNanos()
        val list: MutableList<DbEvent> = mutableListOf()
        cursor?.run {
            while (moveToNext()) {
                val event = DbEvent()
                event.id = getString(getColumnIndexOrThrow(COLUMN_ID))
                // The stored content is read back as bytes, turned into a string and passed to
                // CryptoUtils.f; a null result becomes an empty content string.
                val content = getBlob(getColumnIndexOrThrow(COLUMN_CONTENT))
                val desensitiveContent = String(content)
                event.content = CryptoUtils.f(desensitiveContent) ?: ""
                event.createTime = getString(getColumnIndexOrThrow(COLUMN_CREATE_TIME))
                event.priority = getInt(getColumnIndexOrThrow(COLUMN_PRIORITY))
                event.sensitive = getInt(getColumnIndexOrThrow(COLUMN_IS_SENSITIVE))
                list.add(event)
            }
            close()
        }
        val endTime = SystemClock.elapsedRealtimeNanos()
        LoggerProvider.logger.i(
            TAG,
            "【queryDataDB】: spendTime: ${(endTime - startTime)}ns queryCount: $queryCount, queryFromDBCount: ${list.size}, priority: ${priority.name}"
        )
        // An empty result comes back as null, not as an empty list, so callers must check for
        // null.
        return if (list.isEmpty()) null else list
    }

    @Synchronized
    fun getCount(): Int {
        return try {
            // Counts every row regardless of priority; a null database or cursor ends as 0, and
            // any exception is reported and also returns 0.
            val countCursor: Cursor? = database?.rawQuery("select count($COLUMN_ID) from $tableName", null)
            countCursor?.moveToFirst()
            val count = countCursor?.getInt(0)
            countCursor?.close()
            count ?: 0
        } catch (e: java.lang.Exception) {
            LoggerProvider.logger.warn(TAG, "getCount failed", e)
            Monitor.instance.report("db_get_count_exception",e)
            0
        }
    }

    @Synchronized
    fun getCountByPriority(priority: Priority): Int {
        return try {
            // Works like getCount but counts only rows of one priority, with the priority value
            // written straight into the SQL text.
            val countCursor: Cursor? = database?.rawQuery(
                "select count($COLUMN_ID) from $tableName where $COLUMN_PRIORITY = ${priority.value}",
                null
            )
            countCursor?.moveToFirst()
            val count = countCursor?.getInt(0)
            countCursor?.close()
            count ?: 0
        } catch (e: java.lang.Exception) {
            LoggerProvider.logger.warn(TAG, "getCount Priority failed", e)
            Monitor.instance.report("db_get_count_priority_exception",e)
            0
        }
    }

    @Synchronized
    override fun deleteEvents(datas: List<DbEvent>) {
        var realDeleteCount = 0
        val idList = mutableListOf<String>().apply {
            datas.forEach { add(it.id) }
        }
        for (id in idList) {
            val idArray = arrayOf(id)
            val deleteCount = database?.delete(tableName, "$COLUMN_ID=?", idArray)
            realDeleteCount += deleteCount?:0
        }
        LoggerProvider.logger.i(TAG, "delete finish, realDeleteCount: $realDeleteCount")
    }

    @Synchronized
    fun deleteExpired(timeInterval: Pair<Long, TimeUnit>) {
        val currentTime = System.currentTimeMillis()
        // Converts the interval to milliseconds: Pair(7, TimeUnit.DAYS) gives 604800000, and rows
        // whose createTime compares below now minus that value are deleted.
        val diffTime = timeInterval.second.toMillis(timeInterval.first)
        val expiredTime = currentTime - diffTime
        LoggerProvider.logger.i(
            TAG,
            "【expiredData】： currentTime: $currentTime, diffTime: $diffTime, expiredTime: $expiredTime"
        )
        val deleteCount =
            database?.delete(tableName, "$COLUMN_CREATE_TIME<?", arrayOf(expiredTime.toString()))
        LoggerProvider.logger.i(TAG, "【expiredData】： delete count: $deleteCount")
        // The report carries the delete count and the interval in whole seconds, so 604800000 ms
        // appears as 604800.
        val reportMap = mapOf(
            "report_sdk_tag" to "expired_strategy",
            "del_count" to "$deleteCount",
            "expired_time" to "${diffTime / 1000}"
        )
        Monitor.instance.enqueue(reportMap)
    }

    @Synchronized
    fun initDatabase() {
        try {
            // Opening the writable database is what lets the other methods run; if opening throws,
            // database stays null and they all do nothing.
            database = writableDatabase
            LoggerProvider.logger.i(TAG, "init dbName: $dbName, tableName: $tableName")
            // id is the primary key, so saving an event whose id already exists fails its insert.
            val sql = """
            CREATE TABLE IF NOT EXISTS $tableName (
                $COLUMN_ID TEXT PRIMARY KEY NOT NULL,
                $COLUMN_CONTENT TEXT,
                $COLUMN_CREATE_TIME TEXT,
                $COLUMN_PRIORITY INTEGER,
                $COLUMN_IS_SENSITIVE INTEGER
            )
        """
            database?.apply {
                execSQL(sql)
            }
        } catch (e: Exception) {
            LoggerProvider.logger.warn(TAG, "init db failed", e)
            Monitor.instance.report("db_init_sql_exception",e)
        }

    }

    @Synchronized
    fun hasData(): Boolean {
        // True when the table has at least one row of any priority; a failed count reads as no
        // data.
        return getCount() != 0
    }

    companion object {
        const val TAG = "DBHelper"
        const val DATABASE_VERSION = 1
        const val DATABASE_NAME = "mihoyo-shenhe"
        /**
         * Upper bound on the rows returned by one query.
         */
        const val MAX_QUERY_COUNT = 200

        const val COLUMN_ID = "id"
        const val COLUMN_CONTENT = "content"
        const val COLUMN_CREATE_TIME = "createTime"
        const val COLUMN_PRIORITY = "priority"
        const val COLUMN_IS_SENSITIVE = "isSensitive"
    }
}
