/*
 * Builds the APM upload event for a crash record from its parsed string map, with the optional
 * dump and callback handed to BaseEvent. The id is resolved in the companion before construction.
 * The overrides then fill custom JSON data, content, app info and the timestamp, reading text
 * fields through valueOrDefault so that blank entries fall back to current config or an empty
 * string.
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
import org.json.JSONException
import org.json.JSONObject

/**
 *  Description : Report of crash
 */
internal class CrashReport(
  plugin: Component,
  private val params: Map<String, String>,
  private val dump: ByteArray?,
  callback: ReportCallback,
) : BaseEvent(plugin, ApmUploadTarget(), reportIdOf(params), dump, callback) {

  /**
   * Must be in the companion: reportIdOf is evaluated as a superclass constructor argument, before
   * instance members exist.
   */
  companion object {
    /**
     * The id comes from the "ReportId" entry. A fresh AppInfo id is used if that entry is
     * missing or reading it throws.
     */
    private fun reportIdOf(params: Map<String, String>): String {
      val defaultId = AppInfo.getUuidNoDash()
      return runCatching { params["ReportId"] ?: defaultId }
        .getOrElse {
          Log.i("BaseUtils", "Throwable:$it")
          defaultId
        }
    }
    const val BUILD_ID_KEY = "BuildId"
    const val CRASH_TYPE_KEY = "CrashType"
  }

  /**
   * A missing CustomData entry yields null; text that is not a JSON object makes the JSONObject
   * constructor throw JSONException to the caller.
   */
  @Throws(JSONException::class)
  override fun buildCustomData(): JSONObject? {
    return params["CustomData"]?.let {
        JSONObject(it)
      }
  }

  override fun buildContent(): MutableMap<String, Any?> {
    val result = mutableMapOf<String, Any?>()
    // Read from the spaced key "Crash type" but sent under CrashType.
    result[CRASH_TYPE_KEY] = valueOrDefault("Crash type", "")
    // Milliseconds between "Start time" and "Crash time", divided by 1000 and stored as a string.
    result["UseDurationSeconds"] =
      (BaseUploadTask.getDurationMillis(params["Start time"], params["Crash time"]) / 1000).toString()
    result["SymbolId"] = valueOrDefault("SymbolId", Params.App.symbolId)
    result["NetWork"] = valueOrDefault("NetWork", "")
    // True only for an exact "no"; a missing entry gives false.
    result["ForeBackGround"] = params["foreground"] == "no"
    result["PageHistory"] = valueOrDefault("PageHistory", "")
    runCatching {
      // A missing or non-numeric entry is stored as "0", since toLongOrNull returns null instead
      // of throwing.
      params["FreeDiskSize"]?.toLongOrNull() ?: 0L
    }.onSuccess {
      result["FreeDiskSize"] = it.toString()
    }
    runCatching {
      params["FreeMemory"]?.toLongOrNull() ?: 0L
    }.onSuccess {
      result["FreeMemory"] = it.toString()
    }
    return result
  }

  /**
   * Parsed values take priority; e.g. a blank "Channel" entry falls back to Astrolabe.channel.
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

  /**
   * Recomputed from "Crash time" on every read.
   */
  override val occurTimestamp: String get() {
    return BaseUploadTask.formatToGmt(params["Crash time"])
  }

  fun valueOrDefault(key: String, default: String): String {
    val value = params[key]
    return if (value.isNullOrBlank()) {
      default
    } else {
      value
    }

  }
}
