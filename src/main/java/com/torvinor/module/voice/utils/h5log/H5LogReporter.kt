/*
 * Sends one event to H5LogProxy, tagged as module "vox", with function name and message.
 */
package com.torvinor.module.voice.utils.h5log

import com.landaren.combo.trace.H5LogProxy

object H5LogReporter {

    fun report(functionName: String, msg: String) {
        val map = mapOf(
            "module" to "vox",
            "function" to functionName,
            "msg" to msg
        )
        H5LogProxy.recordEvent(map)
    }
}
