package com.landaren.combo.tracer

import android.content.Context
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.traceapi.IComboReportInterface
import org.json.JSONObject

/**
 * The SDK's trace report: each event with the role and account it happened for, the device and
 * the game, handed as one JSON line to every reporter.
 */
object ComboTracker {
    private val reporters: List<IComboReportInterface<String>> = listOf(TelemetryReporter())

    fun init(context: Context) {
        reporters.forEach { it.init(context) }
    }

    fun log(
        event: ComboTraceEvent,
        roleId: String,
        accountType: String,
        accountId: String,
        extra: Map<String, Any?>? = null
    ) {
        val line = JSONObject()
            .put("module_id", event.moduleId)
            .put("event", event.event)
            .put("type", event.type)
            .put("stage", event.stage)
            .put("role_id", roleId)
            .put("account_type", accountType)
            .put("account_id", accountId)
            .put("device_id", SDKInfo.deviceId())
            .put("game_biz", SDKInfo.gameBiz())
            .put("time", System.currentTimeMillis())
        extra?.let { line.put("ext", JSONObject(it)) }
        reporters.forEach { it.recordEvent(line.toString()) }
    }
}
