package com.landaren.combo.attribution.appsFlyer.utils

import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport

/**
 * Log lines of the AppsFlyer flow. Info and error lines that name a step are also sent to the
 * log server with that step, so the flow of one install can be followed there.
 */
object AppsFlyerLogUtil {

    private const val TAG = "[AppsFlyer] "

    fun d(msg: String) {
        ComboLog.d(TAG + msg)
    }

    fun i(msg: String, step: String) {
        ComboLog.i(TAG + msg)
        report(step, msg, null)
    }

    fun e(msg: String, step: String? = null, detail: String? = null) {
        ComboLog.e(TAG + msg)
        if (step != null) report(step, msg, detail)
    }

    private fun report(step: String, msg: String, detail: String?) {
        KibanaDataReport.getInstance().report(
            mapOf(
                "event_name" to "apps_flyer",
                "step" to step,
                "message" to msg,
                "detail" to (detail ?: "")
            )
        )
    }
}
