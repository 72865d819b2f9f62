/*
 * Serves as a function object that logs a create-order response: the body's data serialized to
 * JSON by the shared Gson, plus the response headers. PayServiceImpl.payDebugCreateOrder passes it
 * each successful response, and a null body or null data is logged as JSON null.
 */
package com.landaren.gamecloud.pay

import app.log.Logger
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import app.util2.JsonHelper.getGson
import com.landaren.zennorio.interfaces.pay.http.entity.CreateOrderEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import retrofit2.Response

internal object CreateOrderLogger : (Response<BaseEntity<CreateOrderEntity>>) -> Unit {

    // 热修复运行时的重定向入口
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(response: Response<BaseEntity<CreateOrderEntity>>) {
        val runtimeDirector: RuntimeDirector? = m__m
        // A set director with an active redirect replaces the whole body, including the logging.
        if (runtimeDirector != null && runtimeDirector.isRedirect("4fbde3d6", 0)) {
            runtimeDirector.invocationDispatch("4fbde3d6", 0, this, response)
            return
        }
        Logger.log("json = ${getGson().toJson(response.body()?.data)}, headers = ${response.headers()}")
        val errorPayload: MutableMap<String, String?> = mutableMapOf()
        response.headers()["X-Rpc-Age_gate_payload"]?.let {
            errorPayload["X-Rpc-Age_gate_payload"] = it
        }
    }
}
