package com.landaren.combo.trace

import com.torvinor.support.base.KibanaDataReport

/** Hands an SDK log event (module, function, message) to the log uploader. */
object H5LogProxy {

    fun recordEvent(event: Map<String, Any?>) {
        KibanaDataReport.getInstance().report(event)
    }
}
