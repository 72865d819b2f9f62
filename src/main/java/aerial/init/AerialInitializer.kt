/*
 * Brings up the attribution SDK and reports the outcome to listeners. initialize registers the
 * external listeners and then the reporter, initializes every provider, and stores app id and area
 * in the collector. It then requests the remote upload config, and the callback either starts the
 * reporter and collector or announces failure. The reporter is built on the same collector
 * instance that putConfig and the collection step use. A stored preference marks the first run,
 * and only on that run does a missing or failed config fall back to collecting all fields.
 */
package aerial.init

import android.os.Build
import com.google.gson.reflect.TypeToken
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent
import aerial.sdk.AerialConfig
import app.plugin2.AerialEventListener
import app.report.ApiResponse
import app.report.BlackListItem
import app.report.NetworkService
import app.report.UploadConfig
import app.tracker2.AerialPrefs
import app.tracker2.JsonUtils
import app.tracker2.TrackLog
import app.tracker2.TrackerHolder

class AerialInitializer {
    /**
     * Settings passed to store.collect. enabled decides in startInit whether anything starts, the
     * fallback sets isAllAllowed true with an empty list, and intervalSeconds stays 3 unless the
     * server config supplies a value.
     */
    data class ReportConfig(val enabled: Boolean, val isAllAllowed: Boolean, val allowedFields: List<String>, val intervalSeconds: Int = 3)

    // 数据收集器
    private val store = app.collect.DataCollector()

    // 归因数据上报器
    private val uploader = telemetry.report.AttributionReporter(store)

    // 事件监听器列表，包含外部传入的监听器和归因上报器
    private val listeners: MutableList<AerialEventListener> = ArrayList()

    /**
     * 立即执行数据上报操作
     */
    fun flush() {
        uploader.stop()
    }

    /**
     * 更新基础参数
     */
    fun updateConfigFromJson(paramStr: String) {
        // An empty string skips parsing, but report is still called with an empty map.
        val newConfig = if (paramStr.isNotEmpty()) {
            val parsed: Map<String, Any> = try {
                // Gson returns null for the JSON literal null, hence the elvis; malformed JSON is
                // caught below and also becomes an empty map.
                JsonUtils.gson.fromJson<Map<String, Any>>(paramStr, object : TypeToken<Map<String, Any>>() {}.type)
                    ?: emptyMap()
            } catch (e: Exception) {
                TrackLog.error("exception when castToMap with $paramStr")
                emptyMap()
            }
            // 只保留值为字符串的参数
            parsed.filter { entry ->
                if (entry.value !is String) {
                    // Non-string values are logged and dropped: {"a":"x","b":2} reports only a=x,
                    // since Gson reads 2 as a Double.
                    TrackLog.error("error format: ${entry.key} -> ${entry.value}")
                    false
                } else {
                    true
                }
            } as Map<String, String>
        } else emptyMap()
        this.uploader.report(newConfig)
    }

    /**
     * 更新报告内容
     */
    fun updateConfig(params: Map<String, String>) {
        // Unlike updateConfigFromJson, this map reaches the reporter unfiltered.
        this.uploader.report(params)
    }

    /**
     * 初始化aerial模块
     *
     * 首先对数据提供者执行初始化，然后获取上报配置，根据配置内容初始化数据上报和收集模块
     */
    fun initialize(config: AerialConfig) {
        // 0, listener从外部传入，再加入归因上报器
        this.listeners.addAll(config.listeners)
        // The reporter goes last, so it hears each event after the external listeners. The list is
        // only appended to, so a repeated initialize registers the listeners again.
        this.listeners.add(this.uploader)

        // 1, 对外部传入的数据源进行初始化
        config.providers.forEach { it.init(config.applicationContext) }

        // 2, 存储核心参数
        this.store.configure(config.providers, config.sdkParam.appId, config.area)

        // 3, 立即开始请求远端配置，获取上报需求（支持的字段和上报周期）
        //    然后启动数据收集
        TrackLog.debug("start request upload config.")
        // A stored 0, which is the default when the key is absent, marks the first run. The flag
        // is set to 1 before notifying, so only that run sends SDK_INIT_FIRST_TIME, and the
        // reporter, registered above, receives it too.
        val isFirstEntry = AerialPrefs.getInt("AERIAL_SP_KEY_INIT", 0) == 0
        if (isFirstEntry) {
            AerialPrefs.putInt("AERIAL_SP_KEY_INIT", 1)
            listeners.forEach {
                it.onReceiveEvent(AerialEvent.SDK_INIT_FIRST_TIME, "init first time")
            }
        }
        // Captured for the callback. When the config is unusable, true selects the enabled
        // all-fields fallback and false disables the SDK.
        val fallbackConfig = isFirstEntry

        NetworkService.fetchConfig(config.sdkParam, object : NetworkService.ResultCallback<UploadConfig> {
            override fun onSuccess(data: ApiResponse<UploadConfig>, report: MutableMap<String, String>?) {
                onLoadConfigSuccess(data.data, report)
            }

            override fun onFailure(cause: String, report: MutableMap<String, String>?) {
                TrackLog.error("request upload config failed: $cause")
                onLoadConfigFailed(cause, report)
            }

            private fun onLoadConfigSuccess(
                reportConfig: UploadConfig,
                report: MutableMap<String, String>?
            ) {
                TrackLog.debug("loadConfig success: ${reportConfig}")
                // The server flag AND not blacklisted. A blacklisted device still gets a
                // ReportConfig with fields, but enabled false makes startInit report failure.
                val enable = reportConfig.enabled && !isBlacklisted(reportConfig.deviceBlacklist)
                TrackLog.verbose("enable : $enable")
                val reportDetail = reportConfig.reportDetail
                // reportDetail is itself a JSON string, expected to map names to string lists;
                // text that fails to parse counts as no fields.
                val detail: Map<String, List<String>> = try {
                    JsonUtils.gson.fromJson<Map<String, List<String>>>(
                        reportDetail,
                        object : TypeToken<Map<String, List<String>>>() {}.type
                    ) ?: emptyMap()
                } catch (e: Exception) {
                    TrackLog.error("exception when castToMap with $reportDetail")
                    emptyMap()
                }
                // A missing or empty allowed_fields list is handled like a failed request, through
                // the same first-run and later-run branches, and returns before the success event.
                val fields = detail["allowed_fields"] ?: emptyList()
                if (fields.isEmpty()) {
                    if (fallbackConfig) {
                        val extra = mutableMapOf("type" to "1")
                        // A report map from the callback is changed in place to carry type=1 and
                        // sent on; if it is null, the one-entry extra map is sent. Type 1 marks
                        // the fallback and type 2 the disabled branch.
                        val params = report?.apply { putAll(extra) } ?: extra
                        TrackerHolder.tracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, params)
                        startInit(
                            ReportConfig(
                                enabled = true,
                                isAllAllowed = true,
                                allowedFields = emptyList()
                            ),
                            "init sdk with fallback"
                        )
                    } else {
                        val extra = mutableMapOf("type" to "2")
                        val params = report?.apply { putAll(extra) } ?: extra
                        TrackerHolder.tracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, params)
                        startInit(
                            ReportConfig(
                                enabled = false,
                                isAllAllowed = false,
                                allowedFields = emptyList()
                            ),
                            "parse config error"
                        )
                    }
                    return
                }
                // Time since app start: appStartTime 1000 and now 1500 give time=500. appStartTime
                // is reset to 0 after it is read.
                val cost = System.currentTimeMillis() - TrackerHolder.appStartTime
                TrackerHolder.appStartTime = 0L
                val extra = mutableMapOf("time" to cost.toString())
                report?.putAll(extra)
                val params = report ?: extra
                TrackerHolder.tracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_SUCCESS, params)
                // isAllAllowed is false here, so only the server's fields apply. The event text
                // uses the server flag rather than enable, so a blacklisted device sends
                // SDK_INIT_FAILED with reason "init sdk upload: true".
                val trackedReportConfig = ReportConfig(
                    enabled = enable,
                    isAllAllowed = false,
                    allowedFields = fields,
                    intervalSeconds = reportConfig.reportIntervalSeconds
                )
                startInit(trackedReportConfig, "init sdk upload: ${reportConfig.enabled}")
            }

            // retry holds the cause from onFailure. On later runs it becomes the SDK_INIT_FAILED
            // reason; the first run sends the fallback text instead.
            private fun onLoadConfigFailed(retry: String, report: MutableMap<String, String>?) {
                TrackLog.error("loadConfig failed, retryCnt=$retry")
                if (fallbackConfig) {
                    val extra = mutableMapOf("type" to "1")
                    val params = report?.apply { putAll(extra) } ?: extra
                    TrackerHolder.tracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, params)
                    startInit(
                        ReportConfig(
                            enabled = true,
                            isAllAllowed = true,
                            allowedFields = emptyList()
                        ),
                        "init sdk with fallback"
                    )
                } else {
                    val extra = mutableMapOf("type" to "2")
                    val params = report?.apply { putAll(extra) } ?: extra
                    TrackerHolder.tracker?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_LOAD_CONFIG_FAILED, params)
                    startInit(
                        ReportConfig(
                            enabled = false,
                            isAllAllowed = false,
                            allowedFields = emptyList()
                        ),
                        retry
                    )
                }
            }

            // The reporter is initialized before collection starts. SDK_INIT_SUCCESS goes out only
            // from onCollectDone, so listeners hear it after the collector finishes, not when this
            // returns. A disabled config touches neither component.
            private fun startInit(reportConfig: ReportConfig, event: String) {
                if (reportConfig.enabled) {
                    this@AerialInitializer.uploader.init(
                        context = config.applicationContext,
                        area = config.area,
                        env = config.env,
                        networkInterval = reportConfig.intervalSeconds,
                        launchTraceId = config.channelId
                    )
                    this@AerialInitializer.store.collect(
                        context = config.applicationContext,
                        reportConfig = reportConfig,
                        onCollectDone = {
                            TrackLog.verbose("on init success")
                            notifyInitSuccess(event)
                        }
                    )
                } else {
                    notifyInitFailed(event)
                }
            }
        })
    }

    private fun isBlacklisted(blackListString: String?): Boolean {
        // A null, empty or unparsable blacklist means the device is not blacklisted.
        if (blackListString.isNullOrEmpty()) return false
        val blacklist: List<BlackListItem> = try {
            JsonUtils.gson.fromJson<List<BlackListItem>>(
                blackListString,
                object : TypeToken<List<BlackListItem>>() {}.type
            ) ?: emptyList()
        } catch (e: Exception) {
            TrackLog.error("exception when castToList with $blackListString")
            emptyList()
        }
        // Holds the OS release string, for example "12", which is compared as text against
        // osVersion.
        val targetSdkVersion = Build.VERSION.RELEASE
        val currentModel = Build.MODEL
        // An entry matches on exact model and release, on the model with osVersion "*", or on
        // deviceModel "*" with the release. An entry with both set to "*" matches nothing: on
        // model X1 running 12, {X1,*} and {*,12} match but {*,*} does not.
        val inBlacklist = blacklist.find { entry ->
            entry.deviceModel == currentModel && entry.osVersion == targetSdkVersion ||
                    entry.osVersion == "*" && entry.deviceModel == currentModel ||
                    entry.osVersion == targetSdkVersion && entry.deviceModel == "*"
        }?.let { true } ?: false
        if (inBlacklist) {
            TrackLog.debug("device is in blacklist")
        }
        return inBlacklist
    }

    /**
     * Sends SDK_INIT_FAILED with the reason to each listener in registration order, the reporter
     * last.
     */
    private fun notifyInitFailed(reason: String) {
        this@AerialInitializer.listeners.forEach {
            it.onReceiveEvent(AerialEvent.SDK_INIT_FAILED, reason)
        }
    }

    /**
     * Counterpart for SDK_INIT_SUCCESS, reached only through the collector's onCollectDone
     * callback.
     */
    private fun notifyInitSuccess(reason: String) {
        this@AerialInitializer.listeners.forEach {
            it.onReceiveEvent(AerialEvent.SDK_INIT_SUCCESS, reason)
        }
    }

    /**
     * 增加额外参数
     */
    fun putConfig(key: String, value: String) {
        // Writes straight into the shared collector, without going through uploader.report as
        // updateConfig does.
        this.store.putParam(key, value)
    }
}
