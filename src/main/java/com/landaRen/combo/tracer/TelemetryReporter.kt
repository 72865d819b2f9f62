/*
 * Adapts TelemetryReportWorker to IComboReportInterface for string events: init passes the context
 * on, and each event is logged as a warning then handed to the worker unchanged.
 */
package com.landaren.combo.tracer

import android.content.Context
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.telemetry.TelemetryReportWorker
import com.landaren.combo.traceapi.IComboReportInterface

internal class TelemetryReporter : IComboReportInterface<String> {

    override fun init(context: Context) {
        TelemetryReportWorker.init(context)
    }

    override fun recordEvent(event: String) {
        LogUtils.w("ComboTraceProxy TelemetryReporter recordEvent")
        TelemetryReportWorker.reportSDKTraceEvent(event)
    }
}
