/*
 * Builds and sends the combo login-verify request. It puts the app id, channel id, device id and
 * the given JSON as a string into a map, signs the map with the app key, and enqueues it under the
 * "comboLogin" url id. JustLoginVerifyCallback receives the response and reads the handler and
 * listener back from this task.
 */
package com.torvinor.module.platform

import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class JustLoginVerifyTask(
    val handler: PlatformHandler,
    private val json: JSONObject,
    val paramsGetListener: PlatformHandler.ParamsGetListener?
) : Function0<Unit> {
    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>())
            return
        }
        val loginParam = HashMap<String, Any?>()
        val sdkInfo = SDKInfo
        loginParam["app_id"] = sdkInfo.envInfo.appId
        loginParam["channel_id"] = sdkInfo.channelId
        loginParam["device"] = sdkInfo.deviceId()
        loginParam["data"] = json.toString()
        // The signature covers only the four entries set above, because it is computed before
        // "sign" itself is added.
        loginParam["sign"] = Tools.signNew(loginParam, sdkInfo.envInfo.appKey)
        // The listener is set on the PlatformHandler singleton before the request is enqueued.
        PlatformHandler.getInstance().paramsGetListener = paramsGetListener
        ComboNetClient.default().requestWithUrlId("comboLogin").withRequestConfig(JustLoginVerifyRequestConfig(
            loginParam
        )).enqueue(JustLoginVerifyCallback(this))
    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
