/*
 * Builds web-platform URLs for email binding, phone binding and the phone cover page, opens them
 * through the host-supplied web handler, and turns JavaScript notifications from the page into
 * bind callbacks. processBind creates a tid, syncs cookies for the chosen URL and opens it. The
 * page then reports through the bridge registered as "resultCallback", and the notification type
 * selects the email handler or the mobile handler. Each result path unregisters the JS bridge,
 * notifies the caller, logs a report and closes the web view, in that order.
 */
package com.landaren.platform.account.sdk.login.bind

import android.app.Activity
import android.content.Context

import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.IBindCallback
import com.landaren.platform.account.sdk.callback.IBindCoverPageCallback
import com.landaren.platform.account.sdk.ui.DefaultWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.IWebJSCallback
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.EventCallbackBridge
import com.landaren.platform.account.sdk.webview.js.IEventCallback
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.WebEventData
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData

import org.json.JSONObject

object BindWebHelper {

    /**
     * Query values come from PorteInfo. succ_back_type and fail_back_type are URL-encoded
     * "resultCallback:bindEmail", which names the bridge and the type that openWeb matches. The
     * tid goes in the fragment route.
     */
    private fun getBindEmailUrl(tid: String): String {
        return PorteInfo.webPlatBaseUrl + "?client_type=${PorteInfo.clientType}" +
            "&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}" +
            "&lc_close=1&succ_back_type=resultCallback%3AbindEmail&fail_back_type=resultCallback%3AbindEmail" +
            "#/email/bind?tid=$tid"
    }

    /**
     * Uses the same query as the bind URLs but with bindMobile result types, and the route carries
     * no tid.
     */
    private fun getBindPhoneCoverPageUrl(): String {
        return PorteInfo.webPlatBaseUrl + "?client_type=${PorteInfo.clientType}" +
            "&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}" +
            "&lc_close=1&succ_back_type=resultCallback%3AbindMobile&fail_back_type=resultCallback%3AbindMobile" +
            "#/mobile/tip"
    }

    private fun getBindPhoneUrl(tid: String): String {
        return PorteInfo.webPlatBaseUrl + "?client_type=${PorteInfo.clientType}" +
            "&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}" +
            "&lc_close=1&succ_back_type=resultCallback%3AbindMobile&fail_back_type=resultCallback%3AbindMobile" +
            "#/bind/mobile?tid=$tid"
    }

    private fun openCoverPageWeb(activity: Activity, url: String, callback: IBindCoverPageCallback) {
        // If no web handler is installed, the method returns without opening a page or calling
        // back. The same holds in openWeb.
        val handler = PorteCustomUIHelper.webHandler ?: return
        val eventCallback = object : IEventCallback {
            override fun onEvent(data: WebEventData) {
                if (data.type == "createActionTicket") {
                    // Only createActionTicket events whose response JSON has action_type
                    // "bind_mobile" are forwarded. A null responseData gives a null action type,
                    // so the event is ignored. Text that is not JSON makes the JSONObject
                    // constructor throw.
                    val jsonObject = if (data.responseData != null) JSONObject(data.responseData) else null
                    val actionType = jsonObject?.optString("action_type")
                    if (actionType == "bind_mobile") {
                        callback.onCreateActionTicketResult(data.code)
                    }
                }
            }
        }
        JsFactory.register("resultCallback", WebNotifyBridge(object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                if (data.type == "bindMobile") {
                    PorteWebViewHelper.unRegisterJSBridge()
                    // There are three outcomes: code 0 calls onSuccess, -100002 calls onSkip, and
                    // any other code calls onFailed, with a null message passed as an empty
                    // string.
                    if (data.code == 0) {
                        callback.onSuccess()
                        PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "success"))
                    } else if (data.code == -100002) {
                        callback.onSkip()
                        PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "user skip"))
                    } else {
                        callback.onFailed(data.code, data.message ?: "")
                        PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "failed, code:" + data.code + " msg:" + data.message))
                    }
                    // The web view is closed after the callback and the report, whichever of the
                    // three outcomes occurred.
                    PorteWebViewHelper.webCallClose()
                }
            }
        }))

        handler.invoke(activity, url, false, object : DefaultWebEventListener() {
            override fun onCloseButtonClick() {
                super.onCloseButtonClick()
                // When the user closes the page, onCancel() is called without a code, whereas
                // openWeb passes 0.
                callback.onCancel()
                PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "cancel"))
            }

            override fun onCreate(context: Context, callback: IWebJSCallback?) {
                super.onCreate(context, callback)
                // The event listener is attached only after the web view is created, and only if
                // the bridge registered under "eventCallback" is an EventCallbackBridge. Otherwise
                // createActionTicket events never reach the callback.
                val registeredJsBridge = JsFactory.get("eventCallback")
                if (registeredJsBridge is EventCallbackBridge)
                    registeredJsBridge.setOnEventListener(eventCallback)
            }
        })
    }

    private fun openWeb(activity: Activity, url: String, callback: IBindCallback) {
        val handler = PorteCustomUIHelper.webHandler ?: return

        // Dispatches by notification type to the email or mobile result handler. Any other type is
        // dropped without a callback.
        JsFactory.register("resultCallback", WebNotifyBridge(object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                if (data.type == "bindEmail") {
                    bindEmailResult(data, callback)
                } else if (data.type == "bindMobile") {
                    bindMobileResult(data, callback)
                }
            }
        }))

        handler.invoke(activity, url, false, object : DefaultWebEventListener() {
            override fun onCloseButtonClick() {
                super.onCloseButtonClick()
                // The cancel report carries no bind_type because this listener serves both email
                // binding and phone binding.
                callback.onCancel(0)
                PorteH5logUtils.report("bind", "bind_web", mapOf("result" to "cancel"))
            }
        })
    }

    /**
     * Any non-zero code, including a negative one, goes to onFailed. The failure report embeds
     * both values, for example "failed, code:5 msg:null" when the message is null.
     */
    internal fun bindEmailResult(data: WebNotifyData, callback: IBindCallback) {
        PorteWebViewHelper.unRegisterJSBridge()
        if (data.code == 0) {
            callback.onSuccess()
            PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_email", "result" to "success"))
        } else {
            callback.onFailed(data.code, data.message ?: "")
            PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_email", "result" to "failed, code:" + data.code + " msg:" + data.message))
        }
        PorteWebViewHelper.webCallClose()
    }

    /**
     * Mirrors bindEmailResult with bind_mobile in the report. This path has no separate skip code,
     * so -100002 goes to onFailed here.
     */
    internal fun bindMobileResult(data: WebNotifyData, callback: IBindCallback) {
        PorteWebViewHelper.unRegisterJSBridge()
        if (data.code == 0) {
            callback.onSuccess()
            PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "success"))
        } else {
            callback.onFailed(data.code, data.message ?: "")
            PorteH5logUtils.report("bind", "bind_web", mapOf("bind_type" to "bind_mobile", "result" to "failed, code:" + data.code + " msg:" + data.message))
        }
        PorteWebViewHelper.webCallClose()
    }

    fun processBind(activity: Activity, actionType: String, actionTicket: String?, status: String?, callback: IBindCallback) {
        // The same tid is passed to getCookieList and embedded in the page route.
        val tid = PorteWebViewHelper.generateRandomSequence(8)
        val cookies = PorteWebViewHelper.getCookieList(tid, actionType, actionTicket, status)
        // Only the exact string "bind_email" selects the email page. Any other actionType opens
        // the phone page.
        val url = if (actionType == "bind_email") getBindEmailUrl(tid) else getBindPhoneUrl(tid)
        // Cookies are synced for this exact URL before openWeb loads it.
        PorteWebViewHelper.syncCookies(url, cookies, false)
        openWeb(activity, url, callback)
    }

    /**
     * Unlike processBind, this path prepares no tid and syncs no cookies for the cover page.
     */
    fun processBindPhoneCoverPage(activity: Activity, callback: IBindCoverPageCallback) {
        openCoverPageWeb(activity, getBindPhoneCoverPageUrl(), callback)
    }

}
