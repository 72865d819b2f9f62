/*
 * Buffers log records in a local store and uploads them in batches on a dedicated handler thread.
 * report builds a JSON record from device and app metadata plus the caller's fields, replaces an
 * oversized record with a short summary, and queues an insert message. On each sync message the
 * handler thread loads a batch, encodes it with KaitoCodec and passes it to config.post, deleting
 * the batch when retcode is 0. init must run first, because it sets config, the shared context,
 * the thread, the handler and the store, and queues the first sync; passes then repeat every 10 s.
 */
package app.db

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import app.log.Logger
import codec.KaitoCodec
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class Kibana {
    var config: KibanaConfig? = null
    var store: RecordDbHelper? = null
    var handler: Handler? = null

    /**
     * Evaluated once, on first read, which init does after assigning config. A read before init
     * would fix the name with a null project name.
     */
    val dbName:String by lazy {
        DB_NAME_PREFIX + config?.projectName
    }
    val tableName:String by lazy {
        TABLE_NAME_PREFIX + config?.projectName
    }

    fun init(applicationContext: Context, config: KibanaConfig) {
        KaitoCodec.release()
        this.config = config
        // The application context is stored in preference to the context passed in, so the shared
        // companion context outlives any single screen.
        appContext = if (applicationContext.applicationContext != null) applicationContext.applicationContext else applicationContext

        val threadName = if (TextUtils.isEmpty(config.threadNamePrefix)) nextThreadName() else config.threadNamePrefix
        val sThread = HandlerThread(threadName)
        sThread.start()
        // Every message is handled serially on this thread, so inserts, syncs and the blocking
        // post never run on the caller's thread.
        handler = Handler(sThread.looper, callback)

        // The database is opened on the calling thread before the first message is sent.
        store = RecordDbHelper(applicationContext, dbName, tableName, null, DB_VERSION, config.batchSize).apply {
            openDatabase()
        }

        handler?.let {
            // This single immediate sync starts the loop, because each sync pass schedules the
            // next one itself.
            it.sendMessage(Message.obtain(it, MSG_SYNC_LOGS, null))
        }
    }

    /**
     * An inner class, so its lazy fields can read config. The two time fields are captured when
     * the record is constructed, and the lazy fields are resolved when toJson reads them.
     */
    inner class LogRecord {
        var record_log_time: String = DateFormats.logFormat.format(Date())
        var clientType: String = "android"
        var sys_version = Build.VERSION.RELEASE
        val device_id: String? by lazy {
            config?.deviceId
        }
        val device_model: String = Build.MODEL
        /**
         * On SDK 31 and below this reads the "bluetooth_name" secure setting. A newer SDK, a null
         * or empty value, or an exception gives "unknown", and a missing context gives "".
         */
        val device_name: String by lazy {
            val ctx = context
            if (ctx == null) {
                return@lazy ""
            }
            val deviceName:String?
            try {
                if (Build.VERSION.SDK_INT <= 31) {
                    deviceName = Settings.Secure.getString(ctx.contentResolver, "bluetooth_name")
                    if (deviceName != null && deviceName.isNotEmpty()) {
                        return@lazy deviceName
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            "unknown"
        }
        val bundle_id: String? by lazy {
            context?.applicationInfo?.packageName
        }


        val env: String? by lazy {
            config?.appId
        }

        /**
         * Requires the shared context to be set by init, otherwise the !! throws. If the package
         * is not found, the result is 0.
         */
        val app_version_code: Int by lazy {
            val packageManager = context!!.packageManager
            var versionCode = 0
            try {
                val packageInfo =
                    packageManager.getPackageInfo(context!!.packageName, 0)
                versionCode = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            versionCode
        }

        /**
         * Falls back to "0.0.0" both when the package is not found and when versionName is null.
         */
        val app_version_name: String by lazy {
            val packageManager = context!!.packageManager
            var versionName = "0.0.0" // 默认版本名为 0.0.0
            try {
                val packageInfo =
                    packageManager.getPackageInfo(context!!.packageName, 0)
                versionName = packageInfo.versionName ?: versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            versionName
        }


        val timestamp: String = DateFormats.isoFormat.format(Date())

        fun toJson(data: Map<String, Any?>?): String? {
            var json: JSONObject
            try {
                val datas = hashMapOf(
                    "record_log_time" to record_log_time,
                    "clientType" to clientType,
                    "sys_version" to sys_version,
                    "device_id" to device_id,
                    "device_model" to device_model,
                    "device_name" to device_name,
                    "bundle_id" to bundle_id,
                    "env" to env,
                    "app_version_code" to app_version_code,
                    "app_version_name" to app_version_name,
                    "@timestamp" to timestamp
                )
                json = JSONObject(datas)
                // 添加data中的字段
                data?.let {
                    // Caller fields are written after the base fields, so a caller key such as
                    // "env" overwrites the metadata value. putOpt skips null values, so a null
                    // leaves the base field in place.
                    for ((key, value) in it) {
                        json.putOpt(key, value)
                    }
                }

            } catch (e: Exception) {
                Logger.debug("to json error", e)
                // Any failure produces "{}". A sync pass later parses that to an empty map and
                // skips it.
                json = JSONObject()
            }
            return json.toString()
        }
    }

    /**
     * Compared with the current time in milliseconds by trySync; while it stays 0, that interval
     * check always passes.
     */
    var lastReportTime = 0

    fun report(datas: Map<String, Any>) {
        val message = KibanaEntity()
        message.json = LogRecord().toJson(datas)
        val maxLogLength = config?.maxLogLength ?: -1L
        // A limit of 0 or less disables the check. Example: with limit 1000 and a 1500-character
        // record, the record becomes one with module kibanaLogTooLong, limit 1000, length 1500 and
        // its first 64 characters as the sample.
        if (maxLogLength > 0 && (message.json?.length?:0) > maxLogLength ) {
            message.json = LogRecord().toJson(mapOf(
                "module" to "kibanaLogTooLong",
                "limit" to maxLogLength,
                "length" to (message.json?.length?:0),
                "sample" to (message.json?.let { truncate(it, 64) } ?: "")
            ))
        }
        handler?.also {
            // Only queues the record; the insert happens later on the handler thread.
            it.sendMessage(Message.obtain(it, MSG_INSERT_LOG, message))
        }
    }

    fun trySync() {
        // Example: a call 2 s after lastReportTime is under the 3000 ms minimum and returns
        // without queuing a sync.
        if (System.currentTimeMillis() - lastReportTime < MIN_REPORT_INTERVAL_MS) {
            return
        }
        handler?.also{
            it.sendMessage(Message.obtain(it, MSG_SYNC_LOGS, null))
        }
    }

    /**
     * A negative limit returns the string unchanged. Example: with limit 64, a 100-character
     * string gives its first 64 characters, while a 40-character string is returned as is.
     */
    fun truncate(str:String, limit: Int): String {
        if (limit < 0) {
            return str
        }
        if (str.length < limit) {
            return str
        }
        return  str.substring(0, limit)
    }

    /**
     * Returning true marks each message as handled, so the Handler does not go on to its own
     * handleMessage.
     */
    private val callback = Handler.Callback { msg ->
        when (msg.what) {
            MSG_INSERT_LOG -> {
                val obj = msg.obj
                // Messages whose object is not a KibanaEntity are dropped without an insert.
                if (obj is KibanaEntity) {
                    store?.insert(obj)
                }
            }

            MSG_SYNC_LOGS -> {
                store?.also {
                    // Posting only when records exist avoids sending an empty batch; the
                    // rescheduling below still happens.
                    if (it.hasRecords()) {
                        val array:MutableList<Map<String, Any?>> = mutableListOf()
                        // This same list is later passed to deleteByIds, so records inserted
                        // during the post are kept for a later pass.
                        val records = store?.loadLatest()
                        if (records != null) {
                            records.forEach { entity->
                                entity.json?.let {
                                    try {
                                        val data = DeviceUtils2.toMap(JSONObject(it))
                                        if (data.isEmpty()) {
                                            Logger.warn("data is null")
                                            // Only this record is skipped; the loop continues with
                                            // the next entity.
                                            return@let
                                        }
                                        array.add(data)
                                    } catch (e: JSONException) {
                                        // A malformed record is left out of the upload but stays
                                        // in records, so a successful post deletes it together
                                        // with the batch.
                                        Logger.error("report find single data error", e)
                                    }
                                }

                            }

                            try {
                                // The upload body is {"data":[...records]}, serialized and then
                                // transformed by KaitoCodec before being sent with a null header
                                // map.
                                val params: Map<String, Any> = hashMapOf("data" to array)
                                val json = JSONObject(params).toString()
                                val postParams : Map<String, Any>  = hashMapOf("data" to KaitoCodec.transform(json))
                                val result = config?.post(postParams, null)
                                Logger.info("postSync: result = $result, params = $postParams")
                                // A missing result is handled like an unparsable one.
                                val retcode = JSONObject(result ?: "").optInt("retcode")
                                // A reply that parses but has no retcode also yields 0 from optInt
                                // and deletes the batch. A null or non-JSON reply throws and keeps
                                // the records for the next pass.
                                if (retcode == 0) {
                                    store?.deleteByIds(records)
                                }
                            } catch (e: JSONException) {
                                Logger.error("parse http result error", e)
                            } catch (e:OutOfMemoryError) {
                                Logger.warn("Too many log to report.")
                                // The batch is deleted without having been sent, so those records
                                // are dropped.
                                store?.deleteByIds(records)
                            }
                        }
                    }
                }
                // Rescheduled every 10 s whether the pass posted, failed or found nothing, unless a
                // sync is already pending. config.post runs synchronously on this thread.
                handler?.let {
                    // An immediate sync from trySync finds the delayed one still pending and adds
                    // nothing, so only one repeating chain exists.
                    if (!it.hasMessages(MSG_SYNC_LOGS)) {
                        it.sendMessageDelayed(Message.obtain(it, MSG_SYNC_LOGS, null), REPORT_DELAY_MS)
                    }
                }
            }
        }
        true
    }

    /**
     * Carries one serialized record, both when it is queued for insert and when the store returns
     * it.
     */
    class KibanaEntity {
        var json: String? = ""
        var retryCount = 0
    }


    companion object {
        /**
         * Returned by KibanaConfig.secret unless a subclass overrides it.
         */
        const val DEFAULT_KEY = "YOUR_DEFAULT_SECRET_KEY"
        /**
         * Shared by all instances; set by init and read by LogRecord and KibanaConfig.deviceId.
         */
        private var appContext: Context? = null
        var context: Context?
            get() = appContext
            set(value) {
                appContext = value
            }

        private var threadName = "kibana_thread_0"

        // Rebuilds the thread name from its numeric suffix.
        fun nextThreadName(): String {
            // "kibana_thread_" is 14 characters, so the suffix is "0", which parses to 0 and
            // rebuilds "kibana_thread_0". Since the number is not incremented, every call returns
            // that same name.
            val nameId: Int = threadName.substring(14).toInt()
            threadName = "kibana_thread_$nameId"
            return threadName
        }

        // Has no effect.
        fun setThreadNameForTest(name: String) {
        }

        private const val MSG_INSERT_LOG = 1
        private const val MSG_SYNC_LOGS = 2
        private const val DB_NAME_PREFIX = "kibana_db_"
        private const val TABLE_NAME_PREFIX = "kibana_table_"
        private const val DB_VERSION = 1
        /**
         * The minimum gap for trySync; the automatic repeat uses the longer 10 s delay below.
         */
        private const val MIN_REPORT_INTERVAL_MS = 3 * 1000
        private const val REPORT_DELAY_MS = 10 * 1000L
    }
}
