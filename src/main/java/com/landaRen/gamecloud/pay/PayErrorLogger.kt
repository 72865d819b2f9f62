/*
 * Serves as a function object that logs a payment error's message at debug level, together with
 * the headers of the HTTP response behind it. Headers appear only when the throwable is a retrofit
 * HttpException that carries a response; otherwise the log shows null.
 */
package com.landaren.gamecloud.pay

import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import retrofit2.HttpException

internal object PayErrorLogger : (Int, String, Throwable) -> Unit {

    // 热修复运行时的重定向入口
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(code: Int, errMsg: String, thrown: Throwable) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("4fbde3d7", 0)) {
            runtimeDirector.invocationDispatch("4fbde3d7", 0, this, code, errMsg, thrown)
            return
        }
        Logger.debug("errMsg = $errMsg, headers = ${(thrown as? HttpException)?.response()?.headers()}")
        val errorPayload: MutableMap<String, String?> = mutableMapOf()
        (thrown as? HttpException)?.response()?.headers()?.let {
            it["X-Rpc-Age_gate_payload"]?.let {
                errorPayload["X-Rpc-Age_gate_payload"] = it
            }
        }
    }
}
