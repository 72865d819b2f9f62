/*
 * Checks the account's email before a safety phone is bound. getCaptcha gets an action ticket for
 * uid and token and keeps it; after a man-machine check, a code is mailed for the bind_mobile
 * action. verify then sends the typed code with that ticket. Steps are recorded through
 * MDKInternalTracker.traceVerify(2, n), 2 to 7, and getCaptcha must succeed before verify will
 * send anything.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

/** The email check before a safety phone is bound ("Login.SafePhoneEmailVerify"). */
class NewVerifyEmailPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    /** Hears whether the captcha went to the email. */
    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    private val mModel = VerifyEmailModel()

    /**
     * Empty until a ticket request succeeds; verify refuses to send while it is empty.
     */
    private var ticket = ""

    fun getCaptcha(uid: String?, token: String?, callback: IGetCaptchaCallback) {
        compositeSubscription.add(mModel.createTicket(uid, token).subscribe(object : ProgressSubscriber<TicketEntity?>() {
            override fun call(entity: TicketEntity?) {
                // A failed or null ticket response sends no captcha, and ticket keeps its
                // previous value.
                if (entity?.isSuccess() == true) {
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

    /**
     * Records step 2, then runs the man-machine check with no number. When it passes, the mail
     * request carries the check's header, the ticket and a null number. Success records 3 and an
     * error records 4, each after the caller hears the result; a failed check records nothing.
     */
    private fun sendCaptcha(ticket: String, callback: IGetCaptchaCallback) {
        MDKInternalTracker.traceVerify(
            2, 2
        )
        ManMachineVerify.verify(
            "/shield/api/emailCaptchaByActionTicket",
            "bind_mobile", null, null, null, object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    compositeSubscription.add(
                        mModel.sendCaptcha(
                            "bind_mobile", ticket, null, true, header
                        ).subscribe(object : ProgressSubscriber<Any>() {
                            override fun call(o: Any?) {
                                callback.onSuccess()
                                MDKInternalTracker.traceVerify(
                                    2, 3
                                )
                            }

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                callback.onFailed()
                                MDKInternalTracker.traceVerify(
                                    2, 4
                                )
                            }
                        })
                    )
                }

                override fun failed() {
                    callback.onFailed()
                }
            }
        )
    }

    /**
     * Checks stop at the first failure: empty code, then no ticket, then length. A blank code
     * shows captcha_mail_empty even before any ticket exists, and "12345" with a ticket shows
     * invaild_mail_captcha.
     */
    fun verify(code: String?) {

        // A null code becomes empty and so fails the first check.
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

        // Step 5 is recorded only after every check has passed.
        MDKInternalTracker.traceVerify(
            2, 5
        )
        compositeSubscription.add(
            mModel.verifyEmail("bind_mobile", ticket, captcha).subscribe(
                object : ProgressSubscriber<Any?>() {
                    override fun call(any: Any?) {
                        // The screen is closed before onSuccess runs.
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        BindManager.getInstance().verifyEmailCallback?.onSuccess()
                        MDKInternalTracker.traceVerify(
                            2, 6
                        )
                    }

                    // On error the page stays open and BindManager's callback is not told; only
                    // step 7 is recorded.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        MDKInternalTracker.traceVerify(
                            2, 7
                        )
                    }
                }
            )
        )
    }
}
