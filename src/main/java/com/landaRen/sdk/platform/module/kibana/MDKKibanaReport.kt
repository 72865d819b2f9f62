package com.landaRen.sdk.platform.module.kibana

import com.torvinor.support.base.KibanaDataReport

/** The account SDK's reports to the log server, as one map each. */
object MDKKibanaReport {
    /** An event of the SDK: its type (module), event name, a code, a message and extra fields. */
    @JvmStatic
    @JvmOverloads
    fun report(
        type: String,
        event: String,
        code: Int = 0,
        msg: String? = null,
        extra: Map<String, Any?>? = null
    ) {
        val data = HashMap<String, Any?>()
        extra?.let { data.putAll(it) }
        data["module"] = "mdk_$type"
        data["event"] = event
        data["code"] = code
        if (msg != null) data["msg"] = msg
        KibanaDataReport.instance.report(data)
    }

    /** An event of the pay flow; error logs are marked so the server keeps them apart. */
    @JvmStatic
    @JvmOverloads
    fun payModuleKibanaReport(event: String, extra: Map<String, Any?>?, isErrorLog: Boolean = false) {
        val data = HashMap<String, Any?>()
        extra?.let { data.putAll(it) }
        data["module"] = "mdk_pay"
        data["event"] = event
        data["is_error"] = isErrorLog
        KibanaDataReport.instance.report(data)
    }
}
