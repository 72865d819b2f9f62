package com.torvinor.support.base.utils

import com.torvinor.framework.utils.ComboLog

/** Records each command that passes the gateway (invoke, invokeReturn, callback) in the SDK log. */
object ComboDataReportUtils {
    @JvmStatic
    @JvmOverloads
    fun report(type: String, funcName: String, params: String?, result: String? = null) {
        ComboLog.d("combo $type $funcName params=$params result=$result")
    }
}
