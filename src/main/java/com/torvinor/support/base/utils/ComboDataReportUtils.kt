package com.torvinor.support.base.utils

import com.torvinor.framework.utils.ComboLog

/** Records each command that passes the gateway (invoke, invokeReturn, callback) in the SDK log. */
object ComboDataReportUtils {
    @JvmStatic
    @JvmOverloads
    fun report(type: String, funcName: String, params: String?, result: String? = null) {
        ComboLog.d("combo $type $funcName params=$params result=$result")
    }

    /** Records the account of a finished login. */
    @JvmStatic
    fun setAccount(account: Map<String, Any>?) {
        ComboLog.d("combo account open_id=${account?.get("open_id")}")
    }

    /** Records the role the game entered with (its JSON params). */
    @JvmStatic
    fun setRole(role: String?) {
        ComboLog.d("combo role $role")
    }
}
