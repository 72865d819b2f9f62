/*
 * Drives a real-name change for an account through a server-issued action ticket. requestTicket
 * obtains the ticket. emailCaptcha or phoneCaptcha run a human check and then ask the server to
 * send a code. verifyEmailCaptcha or verifyMobileCaptcha submit that code, and modifyRealName
 * sends the encrypted name and identity number. Each step hands its outcome to the caller's
 * callback through a wrapper that first reports a numbered event under the shared TRACE_TYPE.
 * Responses are mapped alike everywhere: success, retcode -276 as an expired ticket, and anything
 * else as a toast of the server message plus failure.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object ModifyRealNameService  {
    /**
     * Sent as the action type on the ticket request, both captcha sends and both captcha checks,
     * so they all name the same action.
     */
    const val ACTION_TYPE = "modify_realname"

    /** 实名埋点上报使用的类型 */
    private var TRACE_TYPE = 2

    /**
     * verifyTicketResponse calls at most one of these per response, and none for a null response.
     */
    interface VerifyCallback {
        fun onSuccess()
        fun onTicketExpired()
        fun onFailed()
    }

    /**
     * Same three outcomes as VerifyCallback, but success carries the response data, which may be
     * null.
     */
    interface ModifyRealNameCallback {
        fun onSuccess(entity: ModifyRealNameEntity?)
        fun onTicketExpired()
        fun onFailed()
    }

    /**
     * Builds an unsigned parameter map and asks for a ticket. action runs only when the returned
     * entity reports success, and it receives the ticket string that entity holds.
     */
    fun requestTicket(uid: String, token: String, action: (ticket: String) -> Unit) {
        var params = hashMapOf<String, Any?>(
            "action_type" to ACTION_TYPE,
            "account_id" to uid,
            "game_token" to token
        )
        AccountService.createTicket(
            HttpCompleteUtils.completeNotSign(params)
        ).subscribe(RequestTicketSubscriber(action))
    }

    private fun modifyRealNameHandler(
        observable: Observable<BaseResponse<ModifyRealNameEntity?>>,
        callback: ModifyRealNameCallback
    ) {
        // Work runs on the io scheduler and results arrive on the main thread, so callbacks can
        // touch UI. A response slower than 20 seconds times out. An error or timeout resubscribes
        // up to 3 more times, which makes up to 4 subscriptions before the subscriber sees the
        // error.
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(ModifyRealNameSubscriber(callback))
    }

    /**
     * Extension, so any ticket-checked call can chain straight into this pipeline. It uses the
     * same threading, 20-second timeout and retry(3) as modifyRealNameHandler, then routes the
     * response through verifyTicketResponse.
     */
    internal fun Observable<BaseResponse<Any?>>.ticketCommonHandler(callback: VerifyCallback) {
        this
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(TicketCommonSubscriber(callback))
    }

    internal fun verifyTicketResponse(
        response: BaseResponse<Any?>?,
        callback: VerifyCallback
    ) {
        if (response != null) {
            when {
                response.isSuccess() -> {
                    callback.onSuccess()
                }
                // -276 is the only retcode routed to onTicketExpired, and no toast is shown for
                // it.
                response.retcode == -276 -> {
                    callback.onTicketExpired()
                }
                else -> {
                    // Every other non-success retcode shows the server's message before failure is
                    // reported.
                    ReplaceableUIManager.showToast(response.message)
                    callback.onFailed()
                }
            }
        }
    }

    /**
     * 设置埋点类型
     */
    fun setTraceType(traceType: Int) {
        // This value is shared across the whole object and read by the trace wrappers when each
        // event fires, so a change also affects flows already in progress.
        TRACE_TYPE = traceType
    }

    fun modifyRealName(
        ticket: String,
        realName: String,
        identityCode: String,
        callback: ModifyRealNameCallback
    ) {
        // Name and identity number are each encrypted separately with the same embedded public
        // key, so the request carries ciphertext for these two fields.
        val rsaName = RSAUtils.encryptByPublicKey(
            realName,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val rsaID = RSAUtils.encryptByPublicKey(
            identityCode,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )

        modifyRealNameHandler(
            AccountService.modifyRealName(
                ModifyRealNameRequest(
                    ticket, rsaName, rsaID, true
                )
            ),
            callback
        )
    }

    /**
     * 发送邮箱验证码
     */
    fun emailCaptcha(
        ticket: String,
        email: String,
        userName: String,
        callback: VerifyCallback
    ) {
        // Event 10 is reported before the human check starts. EmailCaptchaTraceCallback later
        // reports 11 on success, or 12 on expiry or failure.
        MDKInternalTracker.traceRealName(TRACE_TYPE, 10)
        // The verifier runs first with the email and user name. Only when it calls passed does
        // EmailCaptchaVerifyCallback send the code request with the ticket. The caller's callback
        // is wrapped twice: the verify callback holds the trace callback, which holds the
        // caller's.
        ManMachineVerify.verify(
            "/shield/api/emailCaptchaByActionTicket",
            ACTION_TYPE,
            email,
            null,
            userName,
            EmailCaptchaVerifyCallback(
            ticket, EmailCaptchaTraceCallback(email, callback)
        )
        )
    }

    /**
     * 发送手机验证码
     */
    fun phoneCaptcha(
        ticket: String,
        phone: String,
        userName: String,
        callback: VerifyCallback
    ) {
        // Same shape as emailCaptcha: event 3 before the human check, then 4 on success, or 5 on
        // expiry or failure, from PhoneCaptchaTraceCallback.
        MDKInternalTracker.traceRealName(TRACE_TYPE, 3)
        ManMachineVerify.verify(
            "/shield/api/mobileCaptcha",
            ACTION_TYPE,
            null,
            phone,
            userName,
            PhoneCaptchaVerifyCallback(ticket, PhoneCaptchaTraceCallback(callback))
        )
    }

    fun verifyEmailCaptcha(
        ticket: String,
        captcha: String,
        callback: VerifyCallback
    ) {
        // Event 13 on submission. VerifyEmailCaptchaTraceCallback then reports 14 on success, or
        // 15 on expiry or failure.
        MDKInternalTracker.traceRealName(TRACE_TYPE, 13)
        AccountService.verifyEmailCaptcha(
            VerifyEmailCaptchaRequest(
                ticket,
                ACTION_TYPE,
                captcha
            )
        ).ticketCommonHandler(VerifyEmailCaptchaTraceCallback(callback))
    }

    fun verifyMobileCaptcha(
        ticket: String,
        captcha: String,
        callback: VerifyCallback
    ) {
        // Event 6 on submission. VerifyMobileCaptchaTraceCallback then reports 7 on success, or 8
        // on expiry or failure.
        MDKInternalTracker.traceRealName(TRACE_TYPE, 6)
        AccountService.verifyMobileCaptcha(
            VerifyMobileCaptchaRequest(
                ticket,
                ACTION_TYPE,
                captcha
            )
        ).ticketCommonHandler(VerifyMobileCaptchaTraceCallback(callback))
    }


    // Request ticket
    private class RequestTicketSubscriber(val action: (ticket: String) -> Unit) :
        ProgressSubscriber<TicketEntity>() {
        /**
         * Only a successful entity reaches action. A null or unsuccessful entity does nothing in
         * this override.
         */
        override fun call(entity: TicketEntity?) {
            if (entity?.isSuccess() == true) {
                action.invoke(entity.getTicket())
            }
        }
    }

    private class ModifyRealNameSubscriber(val callback: ModifyRealNameCallback) :
        ProgressSubscriber<BaseResponse<ModifyRealNameEntity?>>() {
        override fun call(response: BaseResponse<ModifyRealNameEntity?>?) {
            // A null response ends here with no callback.
            if (response == null) return
            // Same mapping as verifyTicketResponse, except that success passes response.data on to
            // the caller.
            if (response.isSuccess()) callback.onSuccess(response.data) else if (response.retcode == -276) {
                callback.onTicketExpired()
            } else {
                ReplaceableUIManager.showToast(response.message)
                callback.onFailed()
            }
        }
    }

    private class TicketCommonSubscriber(val callback: VerifyCallback) :
        ProgressSubscriber<BaseResponse<Any?>>() {
        override fun call(response: BaseResponse<Any?>?) {
            verifyTicketResponse(response, callback)
        }
    }

    /**
     * On success, shows the send_mail_success string formatted with the address, as a positive
     * toast, before forwarding to the caller.
     */
    private class EmailCaptchaTraceCallback(val email: String, val callback: VerifyCallback) : VerifyCallback {
        override fun onSuccess() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 11)
            ReplaceableUIManager.showToast(
                StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email),"positive"
            )
            callback.onSuccess()
        }

        override fun onTicketExpired() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 12)
            callback.onTicketExpired()
        }

        override fun onFailed() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 12)
            callback.onFailed()
        }
    }

    /**
     * Like every trace wrapper here, this reports its event and then forwards to the wrapped
     * callback, so tracing always comes before the caller's handling. Expiry and failure share one
     * event number.
     */
    private class PhoneCaptchaTraceCallback(val callback: VerifyCallback) : VerifyCallback {
        override fun onSuccess() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 4)
            ReplaceableUIManager.showToast(MDKTools.getString("captcha_success"),"positive")
            callback.onSuccess()
        }

        override fun onTicketExpired() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 5)
            callback.onTicketExpired()
        }

        override fun onFailed() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 5)
            callback.onFailed()
        }
    }


    /**
     * Adds no toast of its own. Success and failure messages come only from verifyTicketResponse
     * or the caller.
     */
    private class VerifyEmailCaptchaTraceCallback(val callback: VerifyCallback) : VerifyCallback {
        override fun onSuccess() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 14)
            callback.onSuccess()
        }

        override fun onTicketExpired() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 15)
            callback.onTicketExpired()
        }

        override fun onFailed() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 15)
            callback.onFailed()
        }
    }

    /**
     * Mobile counterpart of VerifyEmailCaptchaTraceCallback, with event numbers 7 and 8.
     */
    private class VerifyMobileCaptchaTraceCallback(val callback: VerifyCallback) : VerifyCallback {
        override fun onSuccess() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 7)
            callback.onSuccess()
        }

        override fun onTicketExpired() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 8)
            callback.onTicketExpired()
        }

        override fun onFailed() {
            MDKInternalTracker.traceRealName(TRACE_TYPE, 8)
            callback.onFailed()
        }
    }

    /**
     * Runs after the human check passes. The verifier's header is sent alongside the unsigned
     * parameters, and the result goes through the ticket pipeline into PhoneCaptchaTraceCallback.
     */
    private class PhoneCaptchaVerifyCallback(val actionTicket: String, val callback: PhoneCaptchaTraceCallback) : ManMachineVerify.MMVerifyCallback() {
        override fun passed(header: String) {

            val params = hashMapOf<String, Any?>(
                "action_type" to ACTION_TYPE,
                "action_ticket" to actionTicket,
                "mobile" to "",
                "safe_mobile" to false
            )
            AccountService.sendCaptcha(
                header, HttpCompleteUtils.completeNotSign(params)
            ).ticketCommonHandler(callback)
        }
    }

    /**
     * Email counterpart of PhoneCaptchaVerifyCallback. It sends the verifier header with an
     * EmailCaptchaRequest built only from the ticket and ACTION_TYPE.
     */
    private class EmailCaptchaVerifyCallback(val actionTicket: String, val traceCallback: EmailCaptchaTraceCallback) : ManMachineVerify.MMVerifyCallback() {
        override fun passed(header: String) {
            AccountService.emailCaptchaByTicket(
                header, EmailCaptchaRequest(actionTicket, ACTION_TYPE)
            ).ticketCommonHandler(traceCallback)
        }

    }
}
