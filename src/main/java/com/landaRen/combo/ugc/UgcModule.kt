/*
 * Runs a user agreement gate for a forum feature and reports the outcome through a numeric
 * callback code. `showBbsAgreement` parses a domain from JSON params and checks login state. It
 * then either answers from a per-user cache, queries a status endpoint, or shows an agreement
 * dialog. Accepting posts an approval, while rejecting opens a reconfirm dialog. `onGameEnter`
 * must set `uid` and `serverId` first, and `setToken` supplies the token header, so these shared
 * fields govern every request. Each request and each final result is logged with its elapsed time
 * through `H5LogProxy`.
 */
package com.landaren.combo.ugc

import android.app.Application
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IUgcModule
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.ErrorTranslator
import com.landaren.combo.support.ToastUtils
import com.landaren.combo.trace.H5LogProxy
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

@ComboModule(dispatchPath = "ugc", moduleName = "ugc")
object UgcModule : IUgcModule {
    /**
     * Internal result channel: `showBbsAgreement` wraps it so each code and message is first
     * logged and then forwarded unchanged to the caller's `IInvokeCallback`.
     */
    interface IUgcAgreementCallback {
        //  1: 用户此前已同意
        //  0: 用户本次同意
        // -1: 异常、拒绝或关闭
        // -2: 登录态失效
        fun callback(code: Int, msg: String)
    }

    /**
     * Must be present in the status response; a body without it ends with -1 "response format
     * error" instead of being read as false.
     */
    const val AGREE_KEY = "is_agree"
    /**
     * Read from the JSON object passed to `show_bbs_agreement`; its value becomes the base URL for
     * both endpoints.
     */
    const val SCHEME_DOMAIN = "scheme_domain"

    /**
     * Keyed only by uid, so one entry covers every region for that uid until `onGameEnter` clears
     * the map. A stored false still skips the status query and opens the dialog directly.
     */
    val ugcAgreementStateCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Sent as the token header on both requests; it stays empty until `set_token` runs and is not
     * reset by `onGameEnter`.
     */
    var ugcToken = ""
    /**
     * A blank uid or `serverId` makes `showBbsAgreementInternal` stop with -1 "user not login"
     * before any request.
     */
    var uid = ""
    var serverId = ""

    /**
     * All lifecycle hooks here except `onGameEnter` have empty bodies.
     */
    override fun init(context: Application) {
    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    override fun onGameExit() {
    }

    override fun onGameInitStart() {
    }

    override fun onGameReconnection() {
    }

    override fun onGameEnter(userId: String, region: String) {
        // For example, the same uid entering with a different region still clears the whole cache,
        // because the cache keys do not include the region.
        if (this.uid != userId || this.serverId != region) {
            ugcAgreementStateCache.clear()

            this.uid = userId
            this.serverId = region
        }
    }

    override fun onGameInitSuccess() {
    }

    @ComboInvoke(funcName = "set_token")
    override fun setToken(token: String) {
        this.ugcToken = token
    }

    @ComboInvoke(funcName = "show_bbs_agreement")
    override fun showBbsAgreement(schemaDomain: String, @ComboParam callback: IInvokeCallback) {
        // Taken before parsing and before any dialog opens, so the logged duration includes the
        // time the user spends deciding.
        val startTime = System.currentTimeMillis()
        showBbsAgreementInternal(schemaDomain, object : IUgcAgreementCallback {
            override fun callback(code: Int, msg: String) {
                val logMap = hashMapOf<String, Any>(
                    "function" to "ugc_bbs_agreement_callback",
                    "code" to code,
                    "msg" to msg
                )
                h5logDurationReportWrapper(startTime, logMap)
                callback.callback(code, msg)
            }
        })

    }

    /**
     * 统一的耗时上报方法：确保 duration、module:ugc 字段一致
     * @param startTime 方法开始时间
     * @param logMap 埋点内容（会自动添加 module:ugc 和 duration 字段）
     */
    private fun h5logDurationReportWrapper(startTime: Long, logMap: MutableMap<String, Any>?) {
        // Elapsed wall-clock milliseconds since the caller's `startTime`.
        val duration = System.currentTimeMillis() - startTime
        // A null map skips both fields and the log call.
        logMap?.put("module", "ugc")
        logMap?.put("duration", duration)
        logMap?.let { H5LogProxy.recordEvent(it) }
    }

    private fun showBbsAgreementInternal(json: String, callback: IUgcAgreementCallback) {
        var domain: String
        try {
            // `optString` yields an empty string when the key is missing, so that case reaches the
            // blank check below; text that is not a JSON object throws and lands in the catch.
            domain = JSONObject(json).optString(SCHEME_DOMAIN)
            if (domain.isNullOrBlank()) {
                ToastUtils.show(MultiLangManager.getString("request_fail"))
                callback.callback(-1, "scheme_domain is empty")
                return
            }
            if (domain.substringBefore("?").also { domain = it }.endsWith("/").not())
                domain += "/"
        } catch (e: JSONException) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "invalid JSON format: " + e.message)
            return
        }

        // Checked after parsing, so malformed params are reported ahead of a missing login.
        if (uid.isNullOrBlank() || serverId.isNullOrBlank()) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "user not login")
            return
        }

        // 已缓存该用户的同意状态时不再重复查询：已同意直接回调，否则弹窗
        if (ugcAgreementStateCache.containsKey(uid)) {
            if (ugcAgreementStateCache[uid] == true) {
                callback.callback(1, "user has approved")
            } else {
                showUgcAgreementDialog(domain, callback)
            }
        } else {
            getUgcAgreementStatus(domain, callback)
        }
    }

    private fun getUgcAgreementStatus(domain: String, callback: IUgcAgreementCallback) {
        // The game value is spliced into the token header name, so the header key differs per
        // game.
        val game = SDKInfo.game()
        val startTime = System.currentTimeMillis()
        // The progress view covers the current activity window and is hidden first in both
        // response branches.
        ProgressViewUtils.show(ComboApplication.getCurrentActivity()?.window)
        ComboNetClient.default_()
            .requestUrl("${domain}ugc_gateway/v1/bbs/agreement/status")
            .withClientConfig {
                // A 3-second total call timeout with no connection retry bounds how long the
                // spinner can stay up.
                it.callTimeout(3, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
            }
            .withRequestConfig {
                // The same three identity headers are sent on the approve request.
                it.headers("x-rpc-ugc_${game}_token" to ugcToken,
                    "x-rpc-ugc_login_uid" to uid,
                    "x-rpc-ugc_login_region" to serverId)
                ComboNetClient.fullCommonHeader(it)
                it.get()
            }
            .enqueue(object : ComboResponseCallback<Any?>() {
                override fun onFailure(code: Int, ex: Throwable) {
                    ProgressViewUtils.hide(ComboApplication.getCurrentActivity()?.window)

                    // 耗时上报
                    val logMap = hashMapOf<String, Any>(
                        "function" to "ugc_bbs_agreement_request",
                        "url" to "${domain}ugc_gateway/v1/bbs/agreement/status",
                        "code" to code,
                        "msg" to ex.message.toString()
                    )
                    h5logDurationReportWrapper(startTime, logMap)

                    // Token invalidity is tested before the -2 transport code and shows no toast,
                    // so the caller receives -2 and decides what to do.
                    if (UgcConst.isTokenInvalid(code)) {
                        callback.callback(-2, "token invalid")
                    } else if (code == -2) {
                        ToastUtils.show(ErrorTranslator.getErrorMsg(ex))
                        callback.callback(-1, "response error")
                    } else {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                        callback.callback(-1, "response error")
                    }
                }

                override fun onSuccess(data: Any?) {
                    ProgressViewUtils.hide(ComboApplication.getCurrentActivity()?.window)

                    // 耗时上报
                    val logMap = hashMapOf<String, Any>(
                        "function" to "ugc_bbs_agreement_request",
                        "url" to "${domain}ugc_gateway/v1/bbs/agreement/status",
                        "code" to 0,
                        "msg" to data.toString()
                    )
                    h5logDurationReportWrapper(startTime, logMap)

                    // A null body is treated as a failure and is not cached.
                    if (data == null) {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                        callback.callback(-1, "response is null")
                        return
                    }

                    try {
                        val jsonObject = JSONObject(data.toString())
                        // Only a response that carries the key is cached. `optBoolean` treats a
                        // value that is neither a boolean nor "true"/"false" text as false, which
                        // leads to the dialog.
                        if (jsonObject.has(AGREE_KEY)) {
                            val isAgree: Boolean = jsonObject.optBoolean(AGREE_KEY)
                            // Written under the uid current when the response arrives, which can
                            // differ from the uid at request time if `onGameEnter` ran in between.
                            ugcAgreementStateCache[uid] = isAgree

                            if (isAgree) {
                                callback.callback(1, "user has approved")
                            } else {
                                showUgcAgreementDialog(domain, callback)
                            }
                        } else {
                            ToastUtils.show(MultiLangManager.getString("request_fail"))
                            callback.callback(-1, "response format error")
                        }
                    } catch (e: JSONException) {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                        callback.callback(-1, "json error")
                    }
                }
            })
    }

    private fun approveAgreement(domain: String, callback: IUgcAgreementCallback) {
        val game = SDKInfo.game()
        val startTime = System.currentTimeMillis()
        // Prefers the open agreement dialog's window so the spinner appears above the dialog
        // rather than behind it.
        ProgressViewUtils.show(UgcAgreementDialog.currentDialogWindow ?: ComboApplication.getCurrentActivity()?.window)
        ComboNetClient.default_()
            .requestUrl("${domain}ugc_gateway/v1/bbs/agreement/approve")
            .withClientConfig {
                it.callTimeout(3, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
            }
            .withRequestConfig {
                it.headers("x-rpc-ugc_${game}_token" to ugcToken,
                    "x-rpc-ugc_login_uid" to uid,
                    "x-rpc-ugc_login_region" to serverId)
                ComboNetClient.fullCommonHeader(it)
                // An empty-body POST: the server identifies the user from the headers alone.
                it.post(HashMap())
            }
            .enqueue(object : ComboResponseCallback<Any?>() {
                override fun onFailure(code: Int, ex: Throwable) {
                    ProgressViewUtils.hide(UgcAgreementDialog.currentDialogWindow ?: ComboApplication.getCurrentActivity()?.window)

                    // 耗时上报
                    val logMap = hashMapOf<String, Any>(
                        "function" to "ugc_bbs_agreement_request",
                        "url" to "${domain}ugc_gateway/v1/bbs/agreement/approve",
                        "code" to code,
                        "msg" to ex.message.toString()
                    )
                    h5logDurationReportWrapper(startTime, logMap)

                    // Only token invalidity closes the dialog and reports. Other failures just
                    // show a toast, leaving the dialog open for another accept tap with no
                    // callback yet.
                    if (UgcConst.isTokenInvalid(code)) {
                        UgcAgreementDialog.dismissCurrentDialog()
                        callback.callback(-2, "token invalid")
                    } else if (code == -2) {
                        ToastUtils.show(ErrorTranslator.getErrorMsg(ex))
                    } else {
                        ToastUtils.show(MultiLangManager.getString("request_fail"))
                    }
                }

                override fun onSuccess(data: Any?) {
                    ProgressViewUtils.hide(UgcAgreementDialog.currentDialogWindow ?: ComboApplication.getCurrentActivity()?.window)

                    // 耗时上报
                    val logMap = hashMapOf<String, Any>(
                        "function" to "ugc_bbs_agreement_request",
                        "url" to "${domain}ugc_gateway/v1/bbs/agreement/approve",
                        "code" to 0,
                        "msg" to data.toString()
                    )
                    h5logDurationReportWrapper(startTime, logMap)

                    // Success ignores the response body: the dialog closes, the cache is set to
                    // agreed, and code 0 distinguishes this from an earlier agreement.
                    UgcAgreementDialog.dismissCurrentDialog()
                    ugcAgreementStateCache[uid] = true
                    callback.callback(0, "user agreed")
                }
            })
    }

    private fun showUgcAgreementDialog(domain: String, callback: IUgcAgreementCallback) {
        val activity = ComboApplication.getCurrentActivity()
        // A missing, finishing or destroyed activity cannot host a dialog, so the flow ends with
        // -1 instead of showing one.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "activity unavailable")
            return
        }
        // Accept goes through `approveAgreement`, reject defers to the reconfirm dialog, and an
        // outside close reports -1 at once.
        val dialog = UgcAgreementDialog(activity, object : UgcAgreementDialogLayout.OnButtonClickListener {
            override fun onRejectClick() {
                // The agreement dialog stays open underneath; the reconfirm choice decides whether
                // it closes.
                showRejectConfirmDialog(callback)
            }

            override fun onAcceptClick() {
                approveAgreement(domain, callback)
            }

            override fun onCloseFromOuter() {
                UgcAgreementDialog.dismissCurrentDialog()
                callback.callback(-1, "joypad disconnect or game close")
            }
        })
        dialog.show()
    }

    private fun showRejectConfirmDialog(callback: IUgcAgreementCallback) {
        val activity = ComboApplication.getCurrentActivity()
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            ToastUtils.show(MultiLangManager.getString("request_fail"))
            callback.callback(-1, "activity unavailable")
            return
        }
        // Its buttons end the flow with -1 by closing both dialogs, or close only the reconfirm
        // dialog and return to the agreement.
        val dialog = UgcReconfirmDialog(activity, object : UgcReconfirmDialogLayout.OnButtonClickListener {

            override fun onReReadClick() {
                // Returning to read closes only the reconfirm dialog and sends no callback, so the
                // agreement dialog's buttons remain the way forward.
                UgcReconfirmDialog.dismissCurrentDialog()
            }

            override fun onExitClick() {
                UgcReconfirmDialog.dismissCurrentDialog()
                UgcAgreementDialog.dismissCurrentDialog()
                callback.callback(-1, "user refused")
            }

            override fun onCloseFromOuter() {
                UgcReconfirmDialog.dismissCurrentDialog()
                UgcAgreementDialog.dismissCurrentDialog()
                callback.callback(-1, "joypad disconnect or game close")
            }
        })
        // With back and outside taps disabled, only its buttons or an outside close event can end
        // it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * 按函数名把调用分发到 ugc 模块
     */
    @ComboDispatcher(dispatchPath = "ugc", moduleName = "ugc")
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            // The `JSONObject` built below is discarded; each handler receives the raw params
            // string, and null params become an empty string.
            val mParams = params ?: ""
            try {
                JSONObject(mParams)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_token" -> setToken(mParams)
                "show_bbs_agreement" -> showBbsAgreement(mParams, DefaultInvokeCallback(callbackId, "show_bbs_agreement", "ugc"))
                else -> {
                    // A negative `callbackId` means the caller expects no reply, so an unknown
                    // function name is dropped silently.
                    if (callbackId >= 0) {
                        val callback = DefaultInvokeCallback(callbackId, "", "")
                        callback.callback(-10, "no such method: $functionName found in combo.")
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val mParams = params ?: ""
            try {
                JSONObject(mParams)
            } catch (e: Exception) {
                JSONObject()
            }
            // No synchronous functions are handled, so every name gets this not-found reply, with
            // ret given as the string "-10".
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${this::class.java.name}\"}"
        }
    }
}
