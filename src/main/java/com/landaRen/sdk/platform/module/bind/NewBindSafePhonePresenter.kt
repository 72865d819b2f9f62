package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The safety-phone page ("Login.SafePhone"): a bind ticket for the account, then a captcha to the
 * phone after the human check, then the bind with that captcha. Success closes the page and tells
 * BindManager's bindSafePhoneCallback.
 */
class NewBindSafePhonePresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    private val model = BindSafePhoneModel()

    /** Set when createTicket succeeds; bind refuses while it is empty. */
    private var ticket: String? = null

    fun getCaptcha(mobile: String?, uid: String?, token: String?, callback: IGetCaptchaCallback) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
        } else if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
        } else {
            compositeSubscription.add(model.createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun call(entity: TicketEntity) {
                    if (entity.isSuccess) {
                        ticket = entity.ticket
                        sendCaptcha(entity.ticket, mobile, callback)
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
    }

    private fun sendCaptcha(ticket: String?, mobile: String?, callback: IGetCaptchaCallback) {
        MDKInternalTracker.traceVerify(2, 9)
        ManMachineVerify.verify("/shield/api/mobileCaptcha", "bind_mobile", null, mobile, null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    compositeSubscription.add(model.sendCaptcha("bind_mobile", ticket, mobile, true, header)
                        .subscribe(object : ProgressSubscriber<Any?>() {
                            override fun call(response: Any?) {
                                callback.onSuccess()
                                MDKInternalTracker.traceVerify(2, 10)
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                callback.onFailed()
                                MDKInternalTracker.traceVerify(2, 11)
                            }
                        }))
                }

                override fun failed() {
                    callback.onFailed()
                }
            })
    }

    fun bind(phone: String?, captcha: String?, uid: String?) {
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
            MDKInternalTracker.traceVerify(2, 12)
            compositeSubscription.add(model.bindMobile(captcha, phone, ticket, uid).subscribe(object : ProgressSubscriber<Any?>() {
                override fun call(response: Any?) {
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    BindManager.getInstance().bindSafePhoneCallback?.onSuccess()
                    MDKInternalTracker.traceVerify(2, 13)
                }

                override fun getNoticeText(): String = MDKTools.getString("bind_request")

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    MDKInternalTracker.traceVerify(2, 14)
                }
            }))
        }
    }
}
