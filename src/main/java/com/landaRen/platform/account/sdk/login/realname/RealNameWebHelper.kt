/*
 * Opens a real-name rebinding web page through the custom web handler and reports its result to
 * the caller's callback. openWeb registers a "resultCallback" bridge and a verify callback, then
 * invokes the handler with a URL from getUrl. The listeners are registered before the page is
 * opened. On a "realName" notification, the bridge is unregistered and a successful result updates
 * and saves the current account only when its mid matches the returned one. The page is then
 * closed.
 */
package com.landaren.platform.account.sdk.login.realname

import android.app.Activity

import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.callback.ICommonCallback
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.ui.IPorteWebEventListener
import com.landaren.platform.account.sdk.ui.PorteCustomUIHelper
import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.webview.PorteWebViewHelper
import com.landaren.platform.account.sdk.webview.js.IWebNotifyCallback
import com.landaren.platform.account.sdk.webview.js.JsFactory
import com.landaren.platform.account.sdk.webview.js.VerifyCallbackBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyBridge
import com.landaren.platform.account.sdk.webview.js.WebNotifyData
import com.landaren.platform.utilities.JsonHelper

object RealNameWebHelper {
    /**
     * With a null or empty actionTicket, the URL has no action_type or action_ticket; otherwise it
     * adds action_type=update_realname and the ticket as given, without encoding. Both forms end
     * with the #/rebind/realname fragment.
     */
    private fun getUrl(actionTicket: String?): String {
        return if (actionTicket.isNullOrEmpty()) {
            "${PorteInfo.webPlatBaseUrl}?client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}#/rebind/realname"
        } else {
            "${PorteInfo.webPlatBaseUrl}?action_type=update_realname&action_ticket=$actionTicket&client_type=${PorteInfo.clientType}&game_biz=${PorteInfo.gameBiz}&app_id=${PorteInfo.appId}&app_version=${PorteInfo.appVersion}#/rebind/realname"
        }
    }

    /**
     * 绑定实名
     */
    fun openWeb(activity: Activity, callback: ICommonCallback?, actionTicket: String? = null) {
        // The block runs only when webHandler is non-null; otherwise nothing is registered or
        // opened, and the callback is never called.
        PorteCustomUIHelper.webHandler?.apply {
            JsFactory.register("resultCallback", WebNotifyBridge(object : IWebNotifyCallback {
                override fun onNotify(data: WebNotifyData) {
                    // Notifications of any other type are ignored, and the bridge stays
                    // registered.
                    if (data.type == "realName") {
                        PorteWebViewHelper.unRegisterJSBridge()
                        // Every realName result closes the page, whether or not the account matched.
                        if (data.code == 0) {
                            RealNameTracking.rebindRealNameSucceed()
                            //解析data
                            val responseData =
                                JsonHelper.fromJSON(data.responseData, RealNameEntity::class.java)
                            //考虑有多个账号的情况，此处判断实际绑定的账号和返回的实名信息是否一致
                            val account =
                                PorteAccountManager.currentAccount
                            // If parsing yields null, the response mid is null, so this check
                            // fails unless the current account's mid is also null.
                            if (account != null && account.mid == responseData?.userInfoEntity?.mid) {
                                account.update(
                                    needRealPerson = responseData?.needRealPerson,
                                    loginTicket = responseData?.loginTicket,
                                    verifyEntity = responseData?.tokenEntity,
                                    user = responseData?.userInfoEntity
                                )
                                // The save comes after update, so the saved account holds the
                                // returned ticket, token and user.
                                PorteAccountManager.saveAccount(account)
                                callback?.onSuccess()
                            } else {
                                // The mismatch alarm records both mids so the two accounts can be
                                // compared; the caller then gets code -1.
                                PorteH5logUtils.alarm(
                                    "realname", "rebind_real_name", -1, "response data error",
                                    mapOf(
                                        "current_account" to account?.mid,
                                        "response_account" to responseData?.userInfoEntity?.mid
                                    )
                                )
                                callback?.onFailed(-1, "response data error")
                            }
                            //关闭h5
                            PorteWebViewHelper.webCallClose()
                        } else {
                            // A non-zero code goes to both the global login error listener and the
                            // caller, and a null message becomes an empty string.
                            LoginManager.loginFlowErrorListener?.onRealNameVerifyError(
                                data.code,
                                data.message ?: ""
                            )
                            callback?.onFailed(data.code, data.message ?: "")
                            //关闭h5
                            PorteWebViewHelper.webCallClose()
                        }
                    }
                }
            }))
            VerifyCallbackBridge.registerCallback(object :
                VerifyCallbackBridge.IWebVerifyCallback {
                override fun onSuccess() {
                }

                // A verify failure is reported to the listener, an alarm and the caller. Unlike
                // the bridge path, it neither unregisters the bridge nor closes the page.
                override fun onFailed(code: Int, msg: String) {
                    //ao登录过程回调prs实名接口失败
                    LoginManager.loginFlowErrorListener?.onRealNameVerifyError(code, msg)
                    PorteH5logUtils.alarm(
                        "realname", "rebind_real_name", -1, "ticket verify error",
                        mapOf("code" to code)
                    )
                    callback?.onFailed(code, msg)
                }
            })
            // The anonymous listener overrides nothing, so page events fall back to the
            // interface's default members.
            invoke(activity, getUrl(actionTicket), false, object : IPorteWebEventListener {
            })
        }
    }
}
