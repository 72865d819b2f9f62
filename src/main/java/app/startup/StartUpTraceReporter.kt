/*
 * Builds and sends a one-shot startup report. buildReport assembles an ordered map with a report
 * id, a timestamp, device and app info, the APM SDK version and per-plugin entries. sendReport
 * encodes this map for ApmStartTarget and posts it as a single-element JSON array. The outcome is
 * only logged, and safeReport wraps sendReport so that any exception is swallowed.
 */
package app.startup

import activitytrack.AppInfo
import activitytrack.formatCurrentTime
import com.landaren.astrolabe.core.Astrolabe
import app.component.BaseComponent
import aerial.log.LoggerProvider
import monitor.PayEvent
import app.network.RequestManager
import org.json.JSONArray
import analytics.report.ApmStartTarget
import analytics.report.AppInfoProvider
import analytics.report.DeviceInfoProvider
import analytics.report.EventEncoder
import analytics.report.ReportCallback
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

class StartUpTraceReporter {

    companion object {
        const val TAG = "StartUpTrace"

        /**
         * msgId becomes ReportId; the LinkedHashMap keeps the key order ReportId, OccurTimestamp,
         * DeviceInfo, AppInfo, APMInfo.
         */
        fun buildReport(msgId: String): Map<String, Any> {

            val result = LinkedHashMap<String, Any>().apply {
                this["ReportId"] = msgId
                this["OccurTimestamp"] = formatCurrentTime()
                this["DeviceInfo"] = DeviceInfoProvider().buildDeviceInfo(false)
                this["AppInfo"] = AppInfoProvider().buildInfo()

                val pluginsInfo = mutableMapOf<Any, Any?>()
                // If Astrolabe.a() or its q() yields null, no plugin entries are added and
                // PluginsInfo is left out.
                val components = Astrolabe.a()?.q()
                if (null != components) {
                    // The cast throws ClassCastException for any element that is not a
                    // BaseComponent, which aborts sendReport unless it is called through
                    // safeReport.
                    components.forEach { component ->
                        component as BaseComponent
                        // 1006 插件按开关分别填充崩溃与ANR信息
                        if (component.getId() == 1006) {
                            // Example: with both flags on, component 1006 adds keys "1006" and
                            // "1002"; with both flags off, it adds nothing. Both entries use the
                            // component's title as the version.
                            if (PayEvent.isCrashEnabled) {
                                // 填充崩溃信息
                                pluginsInfo[component.getId().toString()] = mapOf(
                                    "PluginName" to "CrashPlugin",
                                    "PluginId" to 1006.toString(),
                                    "PluginVersion" to component.getTitle()
                                )
                            }
                            // This entry is keyed by 1002, not by the component's id, so another
                            // component with id 1002 replaces it, or is replaced by it, depending
                            // on iteration order.
                            if (PayEvent.isAnrEnabled) {
                                // 填充ANR信息
                                pluginsInfo[1002.toString()] = mapOf(
                                    "PluginName" to "AnrPlugin",
                                    "PluginId" to 1002.toString(),
                                    "PluginVersion" to component.getTitle()
                                )
                            }
                        } else {
                            // Other components are keyed by their id string, so when ids repeat
                            // only the last component is kept.
                            pluginsInfo[component.getId().toString()] = mapOf(
                                "PluginName" to component.getName(),
                                "PluginId" to component.getId().toString(),
                                "PluginVersion" to component.getTitle()
                            )
                        }
                    }
                }

                // Example: with no components, APMInfo is just {"SDKVersion": Astrolabe.d()}.
                val apmInfo = mutableMapOf<Any, Any?>(
                    "SDKVersion" to Astrolabe.d()
                ).also { map ->
                    if (pluginsInfo.isNotEmpty())
                        map["PluginsInfo"] = pluginsInfo
                }
                this["APMInfo"] = apmInfo
            }

            return result
        }

        fun safeReport() {
            // runCatching discards both the result and any exception, so callers get no sign of
            // failure.
            runCatching {
                sendReport()
            }
        }

        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun sendReport() {
            val reportCallback = ReportCallback(OnStartUpSuccess, OnStartUpFailure)
            val target = ApmStartTarget()
            // The same tuid serves as ReportId inside the payload and as the encoder's tuid
            // argument, so the two always match.
            val tuid = AppInfo.Identity.getUuidNoDash()
            val content = EventEncoder.encode(
                target = target,
                data = buildReport(tuid),
                tuid = tuid
            )
            // The encoded content is the only element of the array posted to the target's url;
            // reportCallback routes the result to the two logging objects below.
            RequestManager.getInstanceHolder().requestV2(target.url, JSONArray().put(content), reportCallback)
        }

        private object OnStartUpSuccess: (String) -> Unit {
            override fun invoke(it: String) {
                // Logs the response text at info level; nothing else changes.
                LoggerProvider.logger.i(TAG, "new startUp success: $it")
            }

        }

        private object OnStartUpFailure: (String, Exception?) -> Unit {
            override fun invoke(meseage: String, t: Exception?) {
                // Logs the message and exception at error level; there is no retry.
                LoggerProvider.logger.e(TAG, "new startUp failed: $meseage, $t")
            }
        }

    }

}
