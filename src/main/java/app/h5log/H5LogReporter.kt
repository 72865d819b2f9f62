/*
 * Tags string-keyed log maps with a module name and optional step and data, then passes them
 * through dispatch to a Kibana client that posts them as JSON to the configured report URL.
 * Records dispatched before init are held in pendingDatas and replayed once init has configured
 * the client. Only reportAlert asks for an immediate sync, and even then only while the Box flag
 * enable_h5log_report_immediately is true, which is its default.
 */
package app.h5log

import android.content.Context
import app.db.Kibana
import app.db.KibanaConfig
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util4.DeviceInfo4
import app.util4.JsonUtils
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.commonlib.manager.SelronexStep
import com.landaren.zennorio.commonlib.manager.PayStep
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class H5LogReporter private constructor() {
    companion object {
        private val instance = Holder.instance
        fun getInstance() = instance

        private const val moduleKey = "module_name"
        private const val maxDataLength = 10 * 1024
        const val batchPath = "common/h5log/log/batch?topic=plat_zennorio"
    }

    // Holds the single eagerly created reporter
    object Holder {
        val instance = H5LogReporter()
    }

    /**
     * Built on first use inside post by appending batchPath to the configured Kibana report URL,
     * then reused for every later request.
     */
    private val reportUrl by lazy { "${RuntimeConfigLoader.runtimeConfig.appEnv.kibanaReportUrl}${batchPath}" }
    private val kibanaClient = Kibana()
    //pendingDatas存储在 init()生效前 的日志上报请求集合
    private val pendingDatas = CopyOnWriteArrayList<MutableMap<String, Any>>()
    /**
     * Read outside the lock in dispatch and written inside it in init, so volatile lets the fast
     * path see the change without locking.
     */
    @Volatile
    private var initialized = false
    // =============================================== 上报方法区 ========================================================
    /**
     * 上报支付相关
     */
    fun reportPay(datas: MutableMap<String, Any>,
                       step: PayStep,
                       data: String? = null) {
        // Keys are written into the caller's own map, so the caller sees step, data and
        // module_name added after the call.
        datas["step"] = step.step
        data?.let { datas["data"] = it }
        datas[moduleKey] = "pay"
        dispatch(datas)
    }

    /**
     * 上报Elekto
     */
    fun reportSelronex(datas: MutableMap<String, Any>,
                          step: SelronexStep,
                          data: String? = null) {
        datas["step"] = step.step
        data?.let { datas["data"] = it }
        datas[moduleKey] = "selronex_report"
        dispatch(datas)
    }
    /**
     * 上报cloudgame相关
     */
    fun reportStep(moduleName: String,
                        datas: MutableMap<String, Any>,
                        step: ObrevoStep,
                        data: String? = null) {
        datas["step"] = step.getStep()
        if (data != null) {
            // Data over 10240 characters is cut to its first 10240 and tagged, e.g. a
            // 12000-character string becomes 10240 characters plus " --- OverMaxLength"; shorter
            // data is kept as is.
            val result = if(data.length > maxDataLength) "${data.substring(0,maxDataLength)} --- OverMaxLength" else data
            datas["data"] = result
        }
        datas[moduleKey] = moduleName
        dispatch(datas)
    }

    /**
     * 上报http请求
     */
    fun reportHttp(datas: MutableMap<String, Any>) {
        datas[moduleKey] = "http"
        dispatch(datas)
    }

    /**
     * 上报http重试请求
     */
    fun reportHttpRetry(datas: MutableMap<String, Any>) {
        datas[moduleKey] = "httpRetry"
        dispatch(datas)
    }

    /**
     * 上报下载器
     */
    fun reportDownloader(datas: MutableMap<String, Any>) {
        datas[moduleKey] = "downloader"
        dispatch(datas)
    }

    /**
     * Builds the same record as reportAlert from a raw serial, but dispatches without forcing a
     * sync.
     */
    fun reportAlertSerial(serial: Int, message: String, alertType: Int){
        val datas = mutableMapOf<String, Any>(
            "tk_code" to -1,
            "tk_message" to message,
            "tk_timestamp" to System.currentTimeMillis(),
            "alert_serial" to serial,
            "alert_record_id" to UUID.randomUUID().toString(),
            "extra" to alertType
        ).apply {
            put(moduleKey, "alert")
        }
        dispatch(datas)
    }

    fun reportAlert(serial: AlertSerial, message: String, alertType: Int) {
        val datas = mutableMapOf<String, Any>(
            "tk_code" to -1,
            "tk_message" to message,
            "tk_timestamp" to System.currentTimeMillis(),
            "alert_serial" to serial.serial,
            "alert_record_id" to UUID.randomUUID().toString(),
            "extra" to alertType
        ).apply {
            put(moduleKey, "alert")
        }
        // Passing true asks dispatch to sync the client right away, subject to the Box flag.
        dispatch(datas, true)
    }

    /**
     * 上报 mhy_patch
     */
    fun reportMhyPatch(datas: MutableMap<String, Any>) {
        datas[moduleKey] = "mhy_patch"
        dispatch(datas)
    }

    /**
     * 上报 wl_patch
     */
    fun reportWlPatch(datas: MutableMap<String, Any>) {
        datas[moduleKey] = "wl_patch"
        dispatch(datas)
    }

    // =========================================上报方法区结束==============================================================

    private fun isImmediateReport() = Box.getBoolean("enable_h5log_report_immediately", true)

    /**
     * Configures the Kibana client first, then sets initialized and drains the queue, so replayed
     * records reach a configured client.
     */
    fun init(context: Context) {
        if (initialized) return

        kibanaClient.init(context.applicationContext, object : KibanaConfig() {
            override val appId get() = RuntimeConfigLoader.runtimeConfig.appEnv.env.toString()
            override val deviceId get() = DeviceInfo4.getDeviceId(context)
            override val projectName get() = "cloud_game"

            // Sends one JSON body synchronously with a fresh OkHttpClient and returns the response
            // text; any exception is logged and turned into an empty string.
            override fun post(body: Map<String, Any>?, header: Map<String, String>?): String? {
                return try {
                    val requestJson =
                        RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), JsonUtils.toJson(body))
                    val request =
                        Request.Builder().url(reportUrl).post(requestJson).build()
                    val response = OkHttpClient().newCall(request).execute()
                    response.body?.string()
                } catch (e: Exception) {
                    Logger.error("kibana http error:${e.message}")
                    ""
                }
            }

            // Values handed to the Kibana client: 500 KiB (512000) for maxLogLength and 10 for
            // batchSize.
            override val maxLogLength get() = 500 * 1024L

            override val batchSize get() = 10

        })

        // Setting the flag under the same lock dispatch uses means each record is either queued
        // before this drain or sent directly after it; replayed records take the direct path.
        synchronized(pendingDatas) {
            initialized = true
            if (pendingDatas.isNotEmpty()) {
                pendingDatas.forEach {
                    dispatch(it)
                }
                pendingDatas.clear()
            }
        }
    }

    fun dispatch(datas: MutableMap<String, Any>, isForceImmediate: Boolean = false) {
        if (!initialized) {
            synchronized(pendingDatas) {
                // The second check stops a caller that raced init from queueing after the drain;
                // queued maps are stored by reference, not copied.
                if (!initialized) {
                    pendingDatas.add(datas)
                    return
                }
            }
        }
        // uid and aid are stamped only on the direct path, overwriting any values the caller set
        // under those keys.
        datas["uid"] = LoginManager2.signVersion
        datas["aid"] = LoginManager2.getUserId()
        kibanaClient.report(datas)
        // trySync runs only when both the Box flag and isForceImmediate are true; of the report
        // methods, only reportAlert passes true.
        if(isImmediateReport() && isForceImmediate) {
            kibanaClient.trySync()
        }
    }
}
