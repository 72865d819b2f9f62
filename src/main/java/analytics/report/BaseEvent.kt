/*
 * Base for report events: a subclass supplies its own content map, and buildPayload wraps it with
 * a report id, timestamp, device, app and plugin info. toJson hands that payload, the target and
 * any dump bytes to encode, which produces the envelope a dispatcher sends. The same msgId is used
 * as ReportId inside the payload and as msgId in the envelope, so the two always match for one
 * event instance.
 */
package analytics.report

import activitytrack.formatCurrentTime
import activitytrack.DeviceInfo2
import aerial.log.LoggerProvider
import app.component.Component
import org.json.JSONObject

abstract class BaseEvent(
    private val plugin: Component,
    private val info: ReportTarget,
    private val msgId: String = DeviceInfo2.AppInfo.getUuidNoDash(),
    private val dump: ByteArray? = null,
    val baseCallback: ReportCallback? = null
) {
    /**
     * Computed on each read, so every buildPayload call stamps the time of that call unless a
     * subclass overrides it.
     */
    open val occurTimestamp: String
        get() = formatCurrentTime()

    abstract fun buildContent(): MutableMap<String, Any?>

    /**
     * FileExists is added only when dump bytes were given and is never written as false, so the
     * key is simply absent without a dump.
     */
    fun buildPluginData(): MutableMap<String, Any?> = buildContent().apply {
        if (dump != null) {
            put(FILE_EXISTS_KEY, true)
        }
    }

    open fun buildAppInfo(): Map<String, Any?> = AppInfoProvider().buildInfo()

    open fun buildApmInfo(plugin: Component): Map<String, Any?> =
        PluginInfoProvider(plugin).buildInfo()

    open fun buildCustomData(): JSONObject? = null

    /**
     * CustomData is added only when buildCustomData returns non-null, which the base
     * implementation never does.
     */
    fun buildPayload(): Map<String, Any?> = buildMap {
        put(REPORT_ID_KEY, msgId)
        put(OCCUR_TIMESTAMP_KEY, occurTimestamp)
        put(DEVICE_INFO_KEY, DeviceInfoProvider().buildDeviceInfo())
        put(APP_INFO_KEY, buildAppInfo())
        put(APM_INFO_KEY, buildApmInfo(plugin))
        put(PLUGIN_DATA_KEY, buildPluginData())
        buildCustomData()?.let { put(CUSTOM_DATA_KEY, it) }
    }

    /**
     * Any exception from building the payload or encoding it is logged and turned into null, which
     * both dispatcher routes treat as nothing to send.
     */
    open fun toJson(): JSONObject? = runCatching {
        encode(
            info = info,
            uploadContent = buildPayload(),
            msgId = msgId,
            dump = dump
        )
    }.onFailure {
        LoggerProvider.logger.warn("BaseEvent", "getEvent error", it)
    }.getOrNull()

    fun getUploadUrl() = info.url

    /**
     * Several envelope keys here repeat the literal strings in encode, which does not use these
     * constants, so both must change together.
     */
    companion object {
        const val SYMBOL_ID_KEY = "SymbolId"
        const val PAGE_HISTORY_KEY = "PageHistory"
        const val APPLICATION_ID_KEY = "applicationId"
        const val APPLICATION_NAME_KEY = "applicationName"
        const val MSG_ID_KEY = "msgId"
        const val EVENT_TIME_KEY = "eventTime"
        const val EVENT_ID_KEY = "eventId"
        const val EVENT_NAME_KEY = "eventName"
        const val UPLOAD_CONTENT_KEY = "uploadContent"
        const val DUMP_KEY = "dump"
        const val REPORT_ID_KEY = "ReportId"
        const val OCCUR_TIMESTAMP_KEY = "OccurTimestamp"
        const val DEVICE_INFO_KEY = "DeviceInfo"
        const val APP_INFO_KEY = "AppInfo"
        const val APM_INFO_KEY = "APMInfo"
        const val PLUGIN_DATA_KEY = "PluginData"
        const val CUSTOM_DATA_KEY = "CustomData"
        const val USE_DURATION_SECONDS_KEY = "UseDurationSeconds"
        const val NET_WORK_KEY = "NetWork"
        const val FREE_DISK_SIZE_KEY = "FreeDiskSize"
        const val FREE_MEMORY_KEY = "FreeMemory"
        const val FORE_BACKGROUND_KEY = "ForeBackGround"
        const val FILE_EXISTS_KEY = "FileExists"
    }
}
