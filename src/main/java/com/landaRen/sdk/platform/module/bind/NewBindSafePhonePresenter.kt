/*
 * Drives the safety-phone bind page. getCaptcha checks the number, gets an action ticket for uid
 * and token, and keeps it; sendCaptcha then runs a man-machine check before the model texts a
 * code. bind checks the input and sends the code, number, ticket and uid to be bound. Every method
 * and most callbacks first ask the companion's runtimeDirector whether their index is redirected;
 * if so, the arguments go to invocationDispatch and the body is skipped. Steps are recorded
 * through MDKInternalTracker.traceVerify(2, n), 9 to 14, and getCaptcha must succeed before bind
 * passes its ticket check.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * The safety-phone page ("Login.SafePhone").
 * @suppress
 */
class NewBindSafePhonePresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    /** Hears whether the captcha went to the phone. */
    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Builds the ticket, captcha and bind requests; it is set once here, so each cast below sees
     * this same instance.
     */
    private val mModel: BindSafePhoneModel? = BindSafePhoneModel()
    /**
     * The ticket from the last successful createTicket. It is null until then, and bind refuses to
     * send while it is empty. A later failed request leaves the old value in place.
     */
    private var ticket: String? = null

    /**
     * Checks stop at the first failure, each with its own toast: phone empty, phone format, no
     * ticket, captcha empty, captcha length. Because the ticket check comes first, someone who
     * never asked for a code sees no_captcha even with the code field blank. "12345" with a ticket
     * shows invaild_captcha.
     */
    fun bind(phone: String?, captcha: String?, uid: String?) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector?.invocationDispatch(2, this, arrayOf(phone, captcha, uid))
            return
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
        } else if (!Tools.isPhone(phone)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
        } else if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
        } else if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
        } else if (captcha!!.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
        } else {
            startBindSafeMobile(captcha, phone, ticket, uid)
        }
    }

    /**
     * After the phone checks pass, asks the model for an action ticket. Only a successful ticket
     * goes on to sendCaptcha; a null or failed response and a request error all call
     * callback.onFailed. Invalid input only shows a toast and never calls the callback.
     */
    fun getCaptcha(mobile: String?, uid: String?, token: String?, callback: IGetCaptchaCallback) {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, arrayOf(mobile, uid, token, callback))
            return
        }
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
        } else if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
        } else {
            val subscription = (mModel as BindSafePhoneModel).createTicket(
                getUid(uid),
                getToken(token)
            )?.subscribe(object : ProgressSubscriber<TicketEntity?>() {
                override fun call(entity: TicketEntity?) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector?.invocationDispatch(0, this, arrayOf(entity))
                        return
                    }
                    // A null or unsuccessful response stores no ticket, sends no captcha and shows
                    // no toast.
                    if (entity != null && entity.isSuccess) {
                        // Stored before sendCaptcha so that bind can later pass the same ticket,
                        // since sendCaptcha only gets it as an argument.
                        ticket = entity.ticket
                        sendCaptcha(entity.ticket, mobile, callback)
                    } else {
                        callback.onFailed()
                    }
                }

                // This callback has no redirect check, so the base error handling runs before the
                // caller hears of the failure.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    callback.onFailed()
                }
            })
            compositeSubscription.add(subscription)
        }
    }

    /**
     * Records step 9, then runs the man-machine check for the bind_mobile action on this number.
     * Only when it passes is the captcha request sent, carrying the check's aigisInfo. A failed
     * check calls onFailed without recording a step.
     */
    private fun sendCaptcha(ticket: String?, mobile: String?, callback: IGetCaptchaCallback) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector?.invocationDispatch(1, this, arrayOf(ticket, mobile, callback))
            return
        }
        MDKInternalTracker.traceVerify(2, 9)
        ManMachineVerify.verify(
            "/shield/api/mobileCaptcha",
            "bind_mobile",
            null,
            mobile,
            null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(aigisInfo: String) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector?.invocationDispatch(0, this, arrayOf(aigisInfo))
                        return
                    }
                    val subscription = (mModel as BindSafePhoneModel).sendCaptcha(
                        "bind_mobile",
                        ticket,
                        mobile,
                        true,
                        aigisInfo
                    )?.subscribe(object : ProgressSubscriber<Any?>() {
                        // The page hears of success before step 10 is recorded; the response body
                        // is not read.
                        override fun call(objectGameLifeResponse: Any?) {
                            if (runtimeDirector?.isRedirect(0) == true) {
                                runtimeDirector?.invocationDispatch(0, this, arrayOf(objectGameLifeResponse))
                                return
                            }
                            callback.onSuccess()
                            MDKInternalTracker.traceVerify(
                                2,
                                10
                            )
                        }

                        override fun onError(e: Throwable?) {
                            if (runtimeDirector?.isRedirect(1) == true) {
                                runtimeDirector?.invocationDispatch(1, this, arrayOf(e))
                                return
                            }
                            super.onError(e)
                            callback.onFailed()
                            MDKInternalTracker.traceVerify(
                                2,
                                11
                            )
                        }
                    })
                    compositeSubscription.add(subscription)
                }

                override fun failed() {
                    callback.onFailed()
                }
            })
    }

    /**
     * Records step 12 and sends the code, number, stored ticket and uid to be bound. Success
     * closes this page, then notifies BindManager's bindSafePhoneCallback if one is set, and
     * records 13. An error keeps the page open, records 14 and tells BindManager nothing.
     */
    private fun startBindSafeMobile(captcha: String?, mobile: String?, ticket: String?, uid: String?) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector?.invocationDispatch(3, this, arrayOf(captcha, mobile, ticket, uid))
            return
        }
        MDKInternalTracker.traceVerify(2, 12)
        val subscription = (mModel as BindSafePhoneModel).bindMobile(captcha, mobile, ticket, getUid(uid))?.subscribe(
            object : ProgressSubscriber<Any?>() {
                override fun call(objectGameLifeResponse: Any?) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector?.invocationDispatch(0, this, arrayOf(objectGameLifeResponse))
                        return
                    }
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    BindManager.getInstance().bindSafePhoneCallback?.onSuccess()
                    MDKInternalTracker.traceVerify(
                        2,
                        13
                    )
                }

                // Supplies this subscriber's notice text from the bind_request string, unless
                // index 1 is redirected.
                override fun getNoticeText(): String {
                    if (runtimeDirector?.isRedirect(1) == true) {
                        return runtimeDirector?.invocationDispatch(
                            1,
                            this,
                            EmptyArgs.EMPTY
                        ) as String
                    }
                    return MDKTools.getString("bind_request")
                }

                override fun onError(e: Throwable?) {
                    if (runtimeDirector?.isRedirect(2) == true) {
                        runtimeDirector?.invocationDispatch(2, this, arrayOf(e))
                        return
                    }
                    super.onError(e)
                    MDKInternalTracker.traceVerify(
                        2,
                        14
                    )
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Returns token unchanged unless index 5 is redirected, in which case invocationDispatch's
     * result is used; getUid does the same at index 4.
     */
    private fun getToken(token: String?): String? {
        return if (runtimeDirector?.isRedirect(5) == true) {
            runtimeDirector?.invocationDispatch(5, this, arrayOf(token)) as String?
        } else token
    }

    private fun getUid(uid: String?): String? {
        return if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector?.invocationDispatch(
                4,
                this,
                arrayOf(uid)
            ) as String?
        } else uid
    }

    companion object {
        /**
         * Static so Java code can set it. While it is null, every isRedirect check reads as false
         * and each method runs its own body.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
