/*
 * Turns OaidHelper init callbacks into tracking reports. ON_INIT, INIT_RESULT, ON_GET_OAID and
 * OAID_RESULT map to MDKTracker codes 5, 6, 9 and 10, each tagged with this init's oaid version
 * and trace id. Other events are only logged. Only INIT_RESULT is also sent to Kibana.
 */
package com.landaren.oaidkit

import app.oaid.OaidInitCallback
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.support.base.KibanaDataReport
import com.landaren.oaidkit.OAIDModule.FAIL_REASON
import com.landaren.oaidkit.OAIDModule.OAID_VERSION
import com.landaren.oaidkit.OAIDModule.RESULT_KEY
import com.landaren.oaidkit.OAIDModule.TRACE_ID
import com.landaren.platform.oaidkit.OAIDInitEvent
import kotlin.jvm.internal.Ref

/**
 * The listener is built before initOAID fills md5Ref. It holds the reference rather than the
 * string, so later reports see the md5 written there. The md5 stays empty when no certificate file
 * existed.
 */
internal class OAIDInitListener(
    private val oaidVersion: String,
    private val traceId: String,
    private val md5Ref: Ref.ObjectRef<String>
) : OaidInitCallback {
    override fun onOaidInit(event: OAIDInitEvent, result: String, msg: String) {
        ComboLog.d("${event.name}, result: $result, message: $msg")
        when (event) {
            OAIDInitEvent.ON_INIT -> {
                MDKTracker.traceOAID(5, hashMapOf(
                    OAID_VERSION to oaidVersion,
                    TRACE_ID to traceId
                ))
            }
            OAIDInitEvent.INIT_RESULT -> {
                val kv = hashMapOf(
                    OAID_VERSION to oaidVersion,
                    RESULT_KEY to result,
                    TRACE_ID to traceId
                )
                // fail_reason is added only when result is exactly "fail". For any other result,
                // msg is left out of the tracker data.
                if (result == "fail") {
                    kv[FAIL_REASON] = msg
                }
                MDKTracker.traceOAID(6, kv)
                // This report sends msg, not result, as init_result, along with the environment
                // set through OAIDModule.setEnvironment.
                KibanaDataReport.getInstance().report(
                    mapOf(
                        "event_name" to "oaid init",
                        "env" to OAIDModule.env,
                        "init_result" to msg,
                        "md5" to md5Ref.element
                    )
                )
            }
            OAIDInitEvent.ON_GET_OAID -> {
                MDKTracker.traceOAID(9, hashMapOf(
                    OAID_VERSION to oaidVersion,
                    TRACE_ID to traceId
                ))
            }
            OAIDInitEvent.OAID_RESULT -> {
                val kv = hashMapOf(
                    RESULT_KEY to result,
                    OAID_VERSION to oaidVersion,
                    TRACE_ID to traceId
                )
                if (result == "fail") {
                    kv[FAIL_REASON] = msg
                }
                MDKTracker.traceOAID(10, kv)
            }
            else -> {}
        }
    }
}
