/*
 * Runs a channel login check. invoke either hands off to the handler's pending cloud-login path,
 * or shows a progress view, logs a tracking event and sends the signed comboLogin request that
 * comboLoginRequest builds. PlatformHandlerLoginVerify1Callback receives the response and reads
 * handler, json and loginCallback back from this object, so these fields must stay valid until the
 * request finishes.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import org.json.JSONObject

/**
 * 常规登录
 */
internal class PlatformHandlerLoginVerify1(
    val handler: PlatformHandler,
    val json: JSONObject,
    private val paramsGetListener: PlatformHandler.ParamsGetListener?,
    val loginCallback: IAccountModule.ILoginCallback?
) : Lambda<Unit>(0), () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /** The signed "comboLogin" request of a channel login (json: uid, token, guest). */
        internal fun comboLoginRequest(json: JSONObject): ComboNetClient.ComboRequest {
            // 执行verify
            val map = HashMap<String, Any?>()
            map["app_id"] = SDKInfo.envInfo.appId
            map["channel_id"] = SDKInfo.channelId
            map["device"] = SDKInfo.deviceId()
            map["data"] = json.toString()
            // The sign is computed over the four entries already put in the map, using the app
            // key, so it has to come after them.
            map["sign"] = Tools.signNew(map, SDKInfo.envInfo.appKey)
            return ComboNetClient.default_()
                .requestWithUrlId("comboLogin")
                .withRequestConfig(LoginVerifyRequestConfig(map))
        }
    }

    override fun invoke() {
        // When m__m is set and isRedirect(0) is true, the call goes to invocationDispatch and none
        // of the login steps below run.
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf())
            return
        }

        // If a cloud login callback is pending, justCallbackVerify is used instead: no request is
        // sent, no progress view is shown and paramsGetListener is not stored.
        if (handler.cloudLoginCallback != null) {
            handler.justCallbackVerify()
            return
        }
        // The listener is stored on the shared PlatformHandler.instance, not on handler, and this
        // happens before the request goes out.
        PlatformHandler.instance.paramsGetListener = paramsGetListener

        // 统计
        ProgressViewUtils.show(SDKConfig.instance.activity)
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN)

        // The callback gets this object and the current account channel module, which it may log
        // out when the request fails.
        comboLoginRequest(json)
            .enqueue(PlatformHandlerLoginVerify1Callback(this, ComboInternal.accountChannelInternal()))
    }
}
