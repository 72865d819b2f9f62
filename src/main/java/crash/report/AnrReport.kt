/*
 * Turns the string map parsed from an ANR record into an upload event for the APM target.
 * BaseEvent receives the resolved report id, the optional dump and the callback. The overrides
 * then supply app info, content, APM plugin fields and the crash timestamp. Most text fields come
 * from parsedMap through valueOrDefault and fall back to current config or an empty string.
 */
package crash.report

import analytics.report.ApmUploadTarget
import analytics.report.BaseEvent
import analytics.report.ReportCallback
import com.landaren.astrolabe.core.common.Params
import app.component.Component
import activitytrack.DeviceInfo2.AppInfo
import android.util.Log
import com.landaren.astrolabe.core.Astrolabe
import crash.upload.BaseUploadTask

internal class AnrReport(
  plugin: Component,
  val parsedMap: Map<String, String>,
  dump: ByteArray?,
  callback: ReportCallback,
) :
  BaseEvent(plugin, ApmUploadTarget(), reportIdOf(parsedMap), dump, callback) {

  /**
   * Lives in the companion because reportIdOf runs as a superclass constructor argument, where
   * instance members are not yet usable.
   */
  companion object {
    /**
     * The id comes from the "ReportId" entry. A fresh AppInfo id is used if that entry is missing
     * or reading it throws.
     */
    private fun reportIdOf(params: Map<String, String>): String {
      // Generated on every call, even when ReportId is present and this value is thrown away.
      val defaultId = AppInfo.getUuidNoDash()
      return runCatching { params["ReportId"] ?: defaultId }
        .getOrElse {
          Log.i("BaseUtils", "Throwable:$it")
          defaultId
        }
    }
    const val TITLE_KEY = "Title"
    const val ACTIVITY_KEY = "Activity"
    const val LONG_MSG_KEY = "LongMsg"
    const val ANR_PLUGIN_NAME = "AnrPlugin"
  }

  /**
   * A non-blank parsed entry wins; e.g. a blank "Region" falls back to Astrolabe.region.
   */
  override fun buildAppInfo(): Map<String, Any?> {
    val config = Params.App
    return mapOf(
      "AppVersion" to valueOrDefault("App version", config.appVersionName),
      "PackageName" to valueOrDefault("App ID", AppInfo.packageName),
      "Channel" to valueOrDefault("Channel", Astrolabe.channel),
      "AppId" to valueOrDefault("AppId", config.appId),
      "Region" to valueOrDefault("Region", Astrolabe.region),
      "CompileType" to valueOrDefault("CompileType", config.compileType),
      "Area" to valueOrDefault("Area", config.area),
      "UserDeviceId" to valueOrDefault("UserDeviceId", Astrolabe.userDeviceId),
      "UserId" to valueOrDefault("UserId", Astrolabe.userId),
      "LifecycleId" to valueOrDefault("LifecycleId", config.lifecycleId),
    )
  }

  override fun buildContent(): MutableMap<String, Any?> {
    val result = mutableMapOf<String, Any?>()
    // Milliseconds between "Start time" and "Crash time", divided by 1000 and stored as a string.
    result["UseDurationSeconds"] =
      (BaseUploadTask.getDurationMillis(parsedMap["Start time"], parsedMap["Crash time"]) / 1000).toString()
    result["SymbolId"] = valueOrDefault("SymbolId", Params.App.symbolId)
    result[TITLE_KEY] = valueOrDefault(TITLE_KEY, "")
    result[ACTIVITY_KEY] = valueOrDefault(ACTIVITY_KEY, "")
    result["NetWork"] = valueOrDefault("NetWork", "")
    // True only when the entry is exactly "no"; a missing or other value gives false.
    result["ForeBackGround"] = parsedMap["foreground"] == "no"
    runCatching {
      // toLongOrNull does not throw, so a missing or non-numeric entry such as "abc" is stored as
      // "0".
      parsedMap["FreeDiskSize"]?.toLongOrNull() ?: 0L
    }.onSuccess {
      result["FreeDiskSize"] = it.toString()
    }
    runCatching {
      parsedMap["FreeMemory"]?.toLongOrNull() ?: 0L
    }.onSuccess {
      result["FreeMemory"] = it.toString()
    }
    return result
  }

  override fun buildApmInfo(plugin: Component): Map<String, Any?> {
    val map = super.buildApmInfo(plugin).toMutableMap()
    // Overwrites whatever the base map holds for these two keys.
    map["PluginName"] = ANR_PLUGIN_NAME
    map["PluginId"] = 1002
    return map
  }


  override val occurTimestamp: String get() {
    return BaseUploadTask.formatToGmt(parsedMap["Crash time"])
  }

  /**
   * Null, empty or whitespace-only values, e.g. "  ", return default.
   */
  fun valueOrDefault(key: String, default: String): String {
    val value = parsedMap[key]
    return if (value.isNullOrBlank()) {
      default
    } else {
      value
    }

  }
}
