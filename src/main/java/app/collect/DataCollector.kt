/*
 * Gathers device and app fields into one string map used as common report parameters. configure
 * sets the area, the plugin list and the app id. collect then picks the allowed collectors, runs
 * them on one background thread, fills in a fallback device id, merges plugin values and calls the
 * done callback. The result lives in a concurrent map that putParam and mergeCustomParams use from
 * any thread.
 */
package app.collect

import android.content.Context
import app.plugin2.Plugin
import app.tracker2.TrackLog
import aerial.init.AerialInitializer.ReportConfig
import report2.InfoCollector
import report2.ValueUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executors

class DataCollector {
    /**
     * A set, so calling collect again or listing a field twice never runs a collector twice.
     * Copy-on-write lets the executor iterate it while collect adds to it.
     */
    private val collectorSet: MutableSet<InfoCollector> = CopyOnWriteArraySet()

    private val params: ConcurrentHashMap<String, String> = ConcurrentHashMap<String, String>().apply {
        putAll(CollectorHolder.collectors.keys.associateWith { "" })
    }

    private val executor = Executors.newSingleThreadExecutor()

    private var area: String = "cn"

    /**
     * Read on the executor thread without locking, so configure must run before collect for its
     * plugins to be seen.
     */
    private val providers = mutableListOf<Plugin>()

    fun collect(context: Context, reportConfig: ReportConfig, onCollectDone: () -> Unit) {
        if (reportConfig.isAllAllowed) {
            collectorSet.addAll(CollectorHolder.collectors.values)
        } else {
            reportConfig.allowedFields.forEach {
                addCollector(it)
            }
        }

        try {
            // The catch covers only submission, such as a rejected task; the collectors themselves
            // run later on the executor.
            executor.submit {
                runCollection(reportConfig, onCollectDone, context)
            }
        } catch (_: Exception) {
        }
    }

    private fun runCollection(
        reportConfig: ReportConfig,
        onCollectDone: () -> Unit,
        context: Context
    ) {
        try {
            // Each collector writes its own keys into the shared accumulator, so a later collector
            // can see and overwrite earlier values.
            val collected = collectorSet.fold(mutableMapOf<String, String>()) { acc, infoCollector ->
                infoCollector.collect(context, acc)
                acc
            }
            if (area == "cn") {
                // With area "cn": if deviceid is allowed but came back null, empty or "Unknown",
                // the oaid plugin value is used unless it is empty or zero, otherwise androidid.
                // Any other area takes the gaid branch below, using gaid only when gaid itself is
                // also allowed.
                val condition = reportConfig.shouldCollect("deviceid") && isInvalidDeviceId(collected["deviceid"])
                if (condition) {
                    val oaid = providers.firstOrNull { it.getKey() == "oaid" }?.getValue()
                    collected["deviceid"] =
                        if (ValueUtils.isEmptyOrZero(oaid)) {
                            ValueUtils.orUnknown(collected["androidid"])
                        } else {
                            ValueUtils.orUnknown(oaid)
                        }
                }
            } else {
                val condition = reportConfig.shouldCollect("deviceid") && isInvalidDeviceId(collected["deviceid"])
                if (condition) {
                    val gaid = providers.firstOrNull { it.getKey() == "gaid" }?.getValue()
                    collected["deviceid"] =
                        if (reportConfig.shouldCollect("gaid") && !ValueUtils.isEmptyOrZero(gaid)) {
                            ValueUtils.orUnknown(gaid)
                        } else {
                            ValueUtils.orUnknown(collected["androidid"])
                        }
                }
            }
            params.putAll(collected)

            params["isdefaultevent"] = "0"
            // Plugin values go in after the collected fields, so a plugin key equal to a field
            // overrides it. A whitelisted plugin that is not allowed is sent as an empty string.
            params.putAll(providers.fold(mutableMapOf<String, String>()) { acc, plugin ->
                if (plugin.isWhiteListEnable()) {
                    acc[plugin.getKey()] = if (reportConfig.shouldCollect(plugin.getKey())) ValueUtils.orUnknown(plugin.getValue()) else ""
                } else {
                    acc[plugin.getKey()] = plugin.getValue() ?: ""
                }
                acc
            })
            // Reached only when nothing above threw; on an exception the callback is never called.
            onCollectDone()
        } catch (e: Exception) {
            TrackLog.error("Exception when collecting data")
            e.printStackTrace()
        }
    }

    private fun ReportConfig.shouldCollect(paramKey: String): Boolean {
        return isAllAllowed || allowedFields.contains(paramKey)
    }

    private fun isInvalidDeviceId(id: String?): Boolean {
        return id.isNullOrEmpty() || id == "Unknown"
    }

    private fun addCollector(collectorKey: String) {
        CollectorHolder.collectors[collectorKey]?.let {
            collectorSet.add(it)
        }
    }

    fun putParam(key: String, value: String) {
        params[key] = value
    }

    /**
     * Returns a copy, so callers cannot change the shared params; custom values win on key
     * clashes.
     */
    fun mergeCustomParams(customParams: Map<String, String>): Map<String, String> {
        val finalParams = params.toMutableMap()
        finalParams.putAll(customParams)

        return finalParams
    }

    fun configure(providers: List<Plugin>, appId: String, area: String) {
        this.area = area
        this.providers.clear()
        this.providers.addAll(providers)
        putParam("appid", appId)
    }
}
