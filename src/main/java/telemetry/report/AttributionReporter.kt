/*
 * Turns attribution parameter maps into upload payloads for the Telemetry log-upload service,
 * holding them back until the SDK reports that initialisation has finished. init sets the
 * environment and pushes a TelemetryConfig to Telemetry. onReceiveEvent then either switches
 * reporting on, which starts the upload service and replays cached reports, or switches it off,
 * which empties the cache. Each report is merged with custom parameters, timestamped, written into
 * the shared attributionInfo map inside the fixed reportParams envelope and serialised. Tracker
 * callbacks mark the start of every report that reaches the upload step, then its success or
 * failure.
 */
package telemetry.report

import android.content.Context
import app.collect.DataCollector
import app.plugin2.AerialEventListener
import app.report.NetworkService
import app.tracker2.JsonUtils
import app.tracker2.TrackLog
import app.tracker2.TrackerHolder
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.InternalReportEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent
import com.landaren.telemetry.Telemetry
import report.ReportBuffer
import java.util.concurrent.atomic.AtomicBoolean

class AttributionReporter(private val paramCenter: DataCollector) : AerialEventListener {

    // Set once the SDK has initialised; until then reports are cached
    private var sdkInitialized = false
    private var telemetryConfig: TelemetryConfig? = null
    private val reportCaches = ReportBuffer()
    /**
     * While true, reports made before initialisation are cached; after a failed init or stop it is
     * false and such reports are dropped.
     */
    private var reportEnable = AtomicBoolean(true)

    private val attributionInfo = mutableMapOf<String, String>()
    /**
     * Holds the same attributionInfo instance, so refilling that map changes what reportParams
     * serialises without rebuilding the envelope.
     */
    private val uploadContent = mutableMapOf<String, Any>("attributionInfo" to attributionInfo)
    private val reportParams = mapOf(
        "applicationId" to 900012,
        "applicationName" to "adsdk",
        "eventId" to 100016,
        "eventName" to "SRNReport",
        "uploadContent" to uploadContent
    )

    fun stop() {
        disableReporting()
        stopUploadService()
    }

    fun report(params: Map<String, String>) {
        doReport(params)
    }

    /**
     * Any area other than "os" is sent as "cn", and networkInterval defaults to 3 seconds rather
     * than the builder's 6. A failure inside Telemetry setup is only logged, which leaves
     * telemetryConfig null.
     */
    fun init(
        context: Context,
        area: String,
        env: String,
        networkInterval: Int = 3,
        deviceOffsetTime: Long = 0,
        serverOffsetTime: Long = 0,
        launchTraceId: String = ""
    ) {
        // Set before the try block, so env is in every payload even if Telemetry setup throws.
        uploadContent["env"] = env
        try {
            Telemetry.initEnv(context.applicationContext, deviceOffsetTime, serverOffsetTime)
            val builder = TelemetryConfig.Builder()
                .setIntervalSeconds(networkInterval)
                .setArea(if (area == "os") "os" else "cn")
                .setLaunchTraceId(launchTraceId)
            val config = builder.build()
            telemetryConfig = config
            Telemetry.setConfig(config.toJson())
        } catch (e: Exception) {
            TrackLog.error("Exception in Telemetry init: ${e.message}")
        }
    }

    private fun disableReporting() {
        sdkInitialized = false
        reportEnable.set(false)
        reportCaches.clear()
    }

    private fun enableReporting() {
        // The flag is set before replaying, so each cached report goes straight to upload instead
        // of back into the cache; replayed reports keep their original timestamps.
        sdkInitialized = true
        reportEnable.set(true)
        startUploadService()
        reportCaches.forEachReport {
            doReport(it.params, it.ts)
        }
    }

    private fun doReport(map: Map<String, String>, timestamp: Long = System.currentTimeMillis()) {
        // Before initialisation the report is buffered with its timestamp, or dropped when
        // reporting is disabled.
        if (!sdkInitialized) {
            if (reportEnable.get()) {
                reportCaches.addReport(map, timestamp)
            }
            return
        }
        // The tracker type is "1" when event_name matches an InternalReportEvent name and "2"
        // otherwise.
        val internal = InternalReportEvent.values().any { it.eventName == map["event_name"] }
        val trackParams = mutableMapOf("type" to (if (internal) 1 else 2).toString())
        TrackerHolder.trackerListener?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_START, trackParams)
        val newMap = paramCenter.mergeCustomParams(map).toMutableMap()
        // Written after merging, so it overrides any event_timestamp from the caller or the custom
        // parameters.
        newMap["event_timestamp"] = "$timestamp"
        TrackLog.verbose("do report:")
        newMap.forEach { (key, value) ->
            TrackLog.verbose("report attribution: $key -> $value")
        }
        // The result only reflects whether reportToLogUpload threw, not whether the server
        // accepted the data.
        val res = uploadData(buildPayload(newMap))
        val event =
            if (res) MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_SUCCESS else MDKTrackerEvent.STAGE_ATTRIBUTION_REPORT_FAILED
        TrackerHolder.trackerListener?.invoke(event, trackParams)
    }

    private fun buildPayload(data: Map<String, String>): String {
        // Clearing first removes keys left in the shared map by the previous report.
        attributionInfo.clear()
        attributionInfo.putAll(data)
        return JsonUtils.toJsonString(reportParams)
    }

    private fun uploadData(customData: String): Boolean {
        var success = true
        try {
            Telemetry.reportToLogUpload(NetworkService.baseUrl, customData, 0, true)
        } catch (e: Exception) {
            TrackLog.error("Exception reportToLogUpload: ${e.message}")
            success = false
        }
        return success
    }

    /**
     * Returns false without calling Telemetry when baseUrl is empty, and also returns false when
     * starting throws.
     */
    private fun startUploadService(): Boolean {
        val baseUrl = NetworkService.baseUrl
        if (baseUrl.isNotEmpty()) {
            try {
                Telemetry.startLogUploadService(baseUrl)
                TrackLog.debug("startUploadService succeed: $baseUrl")
                return true
            } catch (e: Exception) {
                TrackLog.error("Exception startUploadService: $baseUrl")
                return false
            }
        } else {
            TrackLog.error("startUploadService failed: $baseUrl")
            return false
        }
    }

    private fun stopUploadService(): Boolean {
        try {
            Telemetry.stopLogUploadService("${NetworkService.baseUrl}")
        } catch (e: Exception) {
            TrackLog.error("Error stopUploadService: url=${NetworkService.baseUrl}, msg=${e.message} ")
            return false
        }
        return true
    }

    /**
     * Events other than the two init outcomes leave the reporting state unchanged, and msg is not
     * read.
     */
    override fun onReceiveEvent(event: AerialEvent, msg: String) {
        when (event) {
            AerialEvent.SDK_INIT_SUCCESS -> enableReporting()
            AerialEvent.SDK_INIT_FAILED -> disableReporting()
            else -> {}
        }
    }

}
