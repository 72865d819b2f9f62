package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The email check before a safety phone is bound ("Login.SafePhoneEmailVerify"): a ticket for the
 * account, a captcha to its email after the human check, then the captcha is verified. Success
 * closes the page and tells BindManager's verifyEmailCallback.
 */
class NewVerifyEmailPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    private val model = VerifyEmailModel()

    private var ticket = ""

    fun getCaptcha(uid: String?, token: String?, callback: IGetCaptchaCallback) {
        compositeSubscription.add(model.createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(entity: TicketEntity) {
                if (entity.isSuccess) {
                    ticket = entity.ticket
                    sendCaptcha(entity.ticket, callback)
                } else {
                    callback.onFailed()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                callback.onFailed()
            }
        }))
    }

    private fun sendCaptcha(ticket: String, callback: IGetCaptchaCallback) {
        MDKInternalTracker.traceVerify(2, 2)
        ManMachineVerify.verify("/shield/api/emailCaptchaByActionTicket", "bind_mobile", null, null, null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    compositeSubscription.add(model.sendCaptcha("bind_mobile", ticket, null, true, header)
                        .subscribe(object : ProgressSubscriber<Any?>() {
                            override fun call(response: Any?) {
                                callback.onSuccess()
                                MDKInternalTracker.traceVerify(2, 3)
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                callback.onFailed()
                                MDKInternalTracker.traceVerify(2, 4)
                            }
                        }))
                }

                override fun failed() {
                    callback.onFailed()
                }
            })
    }

    fun verify(code: String?) {
        val captcha = code ?: ""
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_mail_empty"))
            return
        }
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (captcha.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_mail_captcha"))
            return
        }
        MDKInternalTracker.traceVerify(2, 5)
        compositeSubscription.add(model.verifyEmail("bind_mobile", ticket, captcha).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(response: Any?) {
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                BindManager.getInstance().verifyEmailCallback?.onSuccess()
                MDKInternalTracker.traceVerify(2, 6)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKInternalTracker.traceVerify(2, 7)
            }
        }))
    }
}
