/*
 * Buffers report records in a local database and uploads them in batches from one background
 * thread. alarm and report wrap a map into a KibanaEntity and post a save message; the handler
 * thread encrypts the entity and stores it. After start, the same thread repeats a cycle every ten
 * seconds: it reads up to twenty rows, decrypts them, and posts them RC4-encrypted to url. It
 * deletes those rows only when the server answers retcode 0. init must run before report or start,
 * because it sets applicationContext and dbUtils, and every method first offers its call to
 * runtimeDirector.
 */
package com.torvinor.support.base

import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.ClassFieldAESUtils
import com.torvinor.support.base.utils.RC4Utils
import com.torvinor.support.constants.Keys
import com.landaRen.support.db.DbException
import com.landaRen.support.db.DbUtils
import com.landaRen.support.db.sqlite.Selector
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.zennorio.commonlib.utils.ApiUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID

/**
 * The private constructor plus KibanaHolder yields one shared instance, and the init block starts
 * the handler thread when that instance is built.
 */
class KibanaDataReport private constructor() {
    /**
     * Set by the first start call so later calls don't queue a second report loop.
     */
    private var isStart = false
    /**
     * Bound to the kibana_report thread's looper, so saves and report cycles run one at a time in
     * message order.
     */
    lateinit var kibanaHandler: Handler
    lateinit var dbUtils: DbUtils
    /**
     * Random per instance, so every record sent during one process launch carries the same
     * launch_trace_id.
     */
    private val launchTraceId: String = UUID.randomUUID().toString()

    /**
     * Unless redirected, the host follows H.isOversea and then H.isDev: with both false the result
     * is str, and each other combination picks one of the three literal URLs.
     */
    private val url: String
        get() {
            val runtimeDirector = runtimeDirector
            var str = "https://minor-api.sdk-cn.example/common/h5log/log/batch?topic=plat_explog_sdk_v2"
            return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
                runtimeDirector.invocationDispatch(4, this, EmptyArgs.EMPTY) as String
            } else if (!H.isOversea) {
                if (H.isDev) {
                    "https://devapi.sdk-cn.example/common/h5log/log/batch?topic=plat_explog_sdk_v2"
                } else {
                    str
                }
            } else if (H.isDev) {
                "https://devapi.sdk-global.example/common/h5log/log/batch?topic=plat_explog_sdk_v2"
            } else {
                "https://minor-api.sdk-global.example/common/h5log/log/batch?topic=plat_explog_sdk_v2"
            }
        }

    /**
     * Encrypts stored rows not yet marked isAes and writes them back, but only while the upgrade
     * flag set by updateTable is on. A row whose encryption fails is left as it was.
     */
    private fun checkAesSecret(context: Context) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(14)) {
            val isUpdate = PreferenceTools.getBoolean(context, Keys.KIBANA_DB_IS_UPDATE)
            if (isUpdate) {
                val all = dbUtils.findAll(KibanaEntity::class.java)
                val waitUpdate: MutableList<KibanaEntity> = java.util.ArrayList()
                if (all.isNotEmpty()) {
                    val iterator = all.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.isAes.not()) {
                            val encrypt = encrypt(context, next)
                            if (encrypt != null) {
                                waitUpdate.add(encrypt)
                                // Removes the row from the loaded list only; the table row is
                                // replaced through saveOrUpdateAll below.
                                iterator.remove()
                            }
                        }
                    }
                }
                if (waitUpdate.isNotEmpty()) {
                    dbUtils.saveOrUpdateAll(waitUpdate)
                }
                // The flag is cleared even when some rows failed to encrypt, so those rows are not
                // retried on a later init.
                PreferenceTools.saveBoolean(context, Keys.KIBANA_DB_IS_UPDATE, false)
            }
            return
        }
        runtimeDirector.invocationDispatch(14, this, arrayOf<Any?>(context))
    }

    object KibanaHolder {
        val holder = KibanaDataReport()
    }

    companion object {
        /**
         * When non-null and isRedirect(n) is true, method n runs through invocationDispatch with
         * that index instead of its own body.
         */
        var runtimeDirector: RuntimeDirector? = null

        @get:JvmName("instance")
        val instance: KibanaDataReport = KibanaHolder.holder

        @JvmStatic
        fun getInstance(): KibanaDataReport = instance

        /**
         * The upgrade listener in init runs updateTable only when the old and new versions differ.
         */
        const val DB_VERSION = 2
        const val DB_NAME = "mihoyo_kibana"
        const val DB_TABLE_NAME = "mihoyo_kibana"

        const val WHAT_SAVE = 1
        const val WHAT_REPORT = 2

        const val THREAD_NAME = "kibana_report"
        /**
         * Delay in milliseconds between report cycles: 10 * 1000 = 10 000.
         */
        const val TIME_INTERVAL: Long = 10 * 1000
        /**
         * Upper bound on rows read and uploaded per cycle.
         */
        const val BATCH_NUM_LIMIT = 20

        const val HTTP_PATH = "common/h5log/log/batch?topic=plat_explog_sdk_v2"
    }

    /**
     * Any exception yields null, which queryNewestData treats as an unreadable row and deletes
     * from the table.
     */
    private fun decrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, arrayOf<Any?>(context, kibanaEntity)) as KibanaEntity?
        } else {
            try {
                kibanaEntity.isAes = true
                return ClassFieldAESUtils.decrypt(context, kibanaEntity)
            } catch (e: Exception) {
                LogUtils.e("kibana decrypt error ${e.message}")
                return null
            }
        }
    }

    /**
     * Deletes by id one row at a time under the instance lock; a DbException ends the loop, and
     * the remaining rows stay in the table to be read again.
     */
    private fun delete(entities: List<KibanaEntity>?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(12)) {
            synchronized(this) {
                try {
                    if (entities != null) {
                        for (e in entities) {
                            val id = e?.id
                            dbUtils.deleteById(KibanaEntity::class.java, id)
                        }
                    }
                } catch (e: DbException) {
                    LogUtils.w("del data exception", e)
                }
            }
        } else {
            runtimeDirector.invocationDispatch(12, this, arrayOf<Any?>(entities))
        }
    }

    /**
     * Returns null on any exception. saveData then drops the record, and checkAesSecret leaves the
     * row unencrypted.
     */
    private fun encrypt(context: Context, kibanaEntity: KibanaEntity): KibanaEntity? {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, arrayOf<Any?>(context, kibanaEntity)) as KibanaEntity?
        } else {
            try {
                kibanaEntity.isAes = true
                return ClassFieldAESUtils.encrypt(context, kibanaEntity)
            } catch (e: Exception) {
                LogUtils.e("kibana encrypt error ${e.message}")
                return null
            }
        }
    }

    /**
     * A DbException counts as no data, so the cycle skips the upload but is still rescheduled.
     */
    private fun hasData(): Boolean {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return runtimeDirector.invocationDispatch(9, this, EmptyArgs.EMPTY) as Boolean
        } else {
            synchronized(this) {
                try {
                    val count = dbUtils.count(KibanaEntity::class.java)
                    return count != 0L
                } catch (e: DbException) {
                    LogUtils.w("has data exception", e)
                }
                return false
            }
        }
    }

    /**
     * Reads at most BATCH_NUM_LIMIT rows ordered by id and returns decrypted copies that keep
     * their ids for delete. It returns null on a DbException, and the handler then posts an empty
     * list.
     */
    private fun queryNewestData(): List<KibanaEntity>? {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            runtimeDirector.invocationDispatch(11, this, EmptyArgs.EMPTY) as List<KibanaEntity>?
        } else {
            val result: MutableList<KibanaEntity> = java.util.ArrayList()
            synchronized(this) {
                try {
                    val find = dbUtils.findAll<KibanaEntity>(
                        Selector.from(KibanaEntity::class.java).orderBy("id", true)
                            .limit(BATCH_NUM_LIMIT)
                    )
                    for (kibanaEntity in find) {
                        val decrypt = applicationContext?.let { this.decrypt(it, kibanaEntity) }
                        if (decrypt == null) {
                            // Rows that cannot be decrypted are dropped from the table
                            dbUtils.delete(kibanaEntity)
                        } else {
                            result.add(decrypt)
                        }
                    }
                    return result
                } catch (e: DbException) {
                    LogUtils.w("query newest data exception", e)
                }
                return null
            }
        }
    }

    /**
     * Encryption happens before the lock is taken. The count, trim and save then run together
     * under the same lock that hasData, queryNewestData and delete use.
     */
    private fun saveData(entity: KibanaEntity) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(10)) {
            val encrypt = encrypt(applicationContext, entity)
            if (encrypt != null) {
                synchronized(this) {
                    try {
                        val count = dbUtils.count(KibanaEntity::class.java)
                        // Trim 300 rows once the table holds 1000
                        if (count >= 1000) {
                            val selector =
                                Selector.from(KibanaEntity::class.java).orderBy("id", true)
                                    .limit(300)
                            val oldData = dbUtils.findAll<KibanaEntity>(selector)
                            dbUtils.deleteAll(oldData)
                        }
                        // Stores the encrypted copy, not the entity passed in.
                        dbUtils.saveOrUpdate(encrypt)
                    } catch (e: DbException) {
                        LogUtils.w("save data exception", e)
                    }
                }
            }
        } else {
            runtimeDirector.invocationDispatch(10, this, arrayOf<Any?>(entity))
        }
    }

    /**
     * Runs during a schema upgrade, and only when the table already exists. It first sets the flag
     * that makes checkAesSecret re-encrypt rows, then adds every column named in KibanaEntity.col
     * that the table lacks.
     */
    private fun updateTable(dbUtils: DbUtils, clazz: Class<*>) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(13)) {
            try {
                if (dbUtils.tableIsExist(clazz)) {
                    PreferenceTools.saveBoolean(applicationContext, Keys.KIBANA_DB_IS_UPDATE, true)
                    var cursor: Cursor? = null
                    val creaetCol: MutableMap<String, String> = HashMap()
                    // The query is used only for its cursor's column names; no rows are read.
                    cursor = dbUtils.execQuery("select * from $DB_TABLE_NAME")
                    for (i in 0 until cursor!!.columnCount) {
                        LogUtils.i(
                            "find in table " + "push_info" + " column " + cursor.getColumnName(
                                i
                            )
                        )
                        creaetCol[cursor.getColumnName(i)] = cursor.getColumnName(i)
                    }
                    cursor.close()
                    // Add the entity's columns that the existing table lacks
                    val col: Map<String, Int?> = KibanaEntity.Companion.col
                    val columns: Set<String?> = col.keys
                    for (column in columns) {
                        LogUtils.i("find in entity field ${column}")
                        if (!creaetCol.containsKey(column)) {
                            creaetCol[column!!] = column
                            LogUtils.i("need add field ${column}")
                            // The number mapped to a column picks its SQL type: 0, 2 or 3 give
                            // INTEGER, 1 gives TEXT, and any other value adds no column.
                            if (col[column] == 0 || 2 == col[column] || 3 == col[column]) {
                                dbUtils.execNonQuery(
                                    "alter table $DB_TABLE_NAME add $column INTEGER "
                                )
                                LogUtils.i("exec sql:" + "alter table $DB_TABLE_NAME add $column INTEGER ")
                            } else if (1 == col[column]) {
                                dbUtils.execNonQuery(
                                    "alter table $DB_TABLE_NAME add $column TEXT "
                                )
                                LogUtils.i("exec sql:" + "alter table $DB_TABLE_NAME add $column TEXT ")
                            }
                        }
                    }
                }
            } catch (e: DbException) {
                e.printStackTrace()
            }
        } else {
            runtimeDirector.invocationDispatch(13, this, arrayOf<Any?>(dbUtils, clazz))
        }
    }

    /**
     * The record starts with tk_code and tk_message, and putAll lets extraData overwrite them. For
     * example, extraData {"tk_code": 5} replaces tkCode with 5.
     */
    fun alarm(tkCode: Int, tkMessage: String, extraData: Map<String, Any>?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, arrayOf<Any?>(tkCode, tkMessage, extraData))
        } else {
            val defaultData = mutableMapOf<String, Any>(
                "tk_code" to tkCode,
                "tk_message" to tkMessage,
            )
            if (extraData != null && extraData.isNotEmpty()) {
                defaultData.putAll(extraData)
            }
            report(defaultData)
        }
    }

    /**
     * applicationContext is assigned before DbUtils.create, because an upgrade run during create
     * calls updateTable, which reads it. checkAesSecret then runs on the caller's thread.
     */
    fun init(context: Context) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(5)) {
            applicationContext = context.applicationContext ?: context
            dbUtils = DbUtils.create(
                context, DB_NAME, DB_VERSION,
                object : DbUtils.DbUpgradeListener {
                    override fun onUpgrade(dbUtils: DbUtils, oldVersion: Int, newVersion: Int) {
                        if (oldVersion != newVersion) {
                            updateTable(dbUtils, KibanaEntity::class.java)
                        }
                    }
                })
            checkAesSecret(context)
        } else {
            runtimeDirector.invocationDispatch(5, this, arrayOf<Any?>(context))
        }
    }

    /**
     * Copies the map and adds launch_trace_id, which replaces any caller value with that key. The
     * copy is serialised into entity.data, and the save itself happens later on the handler
     * thread.
     */
    fun report(data: Map<String, Any?>?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(7)) {
            val entity = KibanaEntity()
            data?.toMutableMap()?.also { it.put("launch_trace_id", launchTraceId) }.run {
                entity.data = SingleDataEntity().toJson(this)
            }
            // Goes through kibanaHandler, which init sets at construction, so report works even
            // before start; only the upload loop needs start.
            kibanaHandler.sendMessage(Message.obtain(kibanaHandler, WHAT_SAVE, entity))
        } else {
            runtimeDirector.invocationDispatch(7, this, arrayOf<Any?>(data))
        }
    }

    /**
     * Posts the first report message; each cycle then reschedules itself, so one message keeps the
     * loop alive.
     */
    fun start() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector == null || !runtimeDirector.isRedirect(6)) {
            if (isStart) return
            isStart = true
            val message = Message.obtain(kibanaHandler, 2, null)
            message?.sendToTarget()
        } else {
            runtimeDirector.invocationDispatch(6, this, EmptyArgs.EMPTY)
        }
    }

    /**
     * The thread is started here and never quit, so the handler lives as long as the instance.
     */
    init {
        val handlerThread = HandlerThread(THREAD_NAME)
        handlerThread.start()
        kibanaHandler = Handler(handlerThread.looper, object : Handler.Callback {
            override fun handleMessage(message: Message): Boolean {
                when (message.what) {
                    WHAT_SAVE -> {
                        if (message.obj is KibanaEntity) {
                            saveData(message.obj as KibanaEntity)
                        }
                    }
                    // One report cycle; the value 2 equals WHAT_REPORT, which start and the
                    // reschedule below both send.
                    2 -> {
                        if (hasData()) {
                            val postParams = mutableListOf<Map<String, Any>>()
                            // The same rows that are uploaded are deleted only after a successful
                            // answer, hence the name.
                            val needDelKibanaEntity = queryNewestData()
                            needDelKibanaEntity?.forEach {
                                it.data?.let { data ->
                                    try {
                                        GsonUtils.toMaps<Any>(data)?.run {
                                            // plus returns a new map with device_id added to each
                                            // record; a null map from toMaps is only logged.
                                            postParams.add(plus("device_id" to SDKInfo.deviceId()))
                                        } ?: LogUtils.w("data is null")
                                    } catch (e: JSONException) {
                                        LogUtils.w("report find single data error", e)
                                    }
                                }
                            }
                            // postSync blocks the handler thread, so saves posted meanwhile wait
                            // until the upload ends. The body is {"data": RC4 of {"data":
                            // [records]}}, and the skip_report header goes with it.
                            val result = OkhttpHelper.postSync(
                                // The host is this machine's, under the "cloud.api.base" setting.
                                ApiUtils.onThisMachine(url),
                                hashMapOf(
                                    "data" to
                                            RC4Utils.encrypt(
                                                GsonUtils.toString(hashMapOf("data" to postParams))
                                            )
                                ),
                                mutableMapOf("skip_report" to "true")
                            )
                            try {
                                val resultJson = JSONObject(result)
                                // On any other retcode, or an unparsable reply, the rows stay and
                                // are sent again in a later cycle.
                                if (resultJson.optInt("retcode") == 0) {
                                    delete(needDelKibanaEntity)
                                }
                            } catch (e: JSONException) {
                                LogUtils.w(
                                    "parse http result error", e
                                )
                            }
                        }
                        // Rescheduled whether or not there was data and whether or not the upload
                        // succeeded.
                        kibanaHandler.sendMessageDelayed(
                            Message.obtain(kibanaHandler, WHAT_REPORT, null),
                            TIME_INTERVAL
                        )
                    }
                    else -> {}
                }
                return true
            }
        })
    }
}
