/*
 * Runs the phone register page through two requests. getCaptcha asks for a login captcha for the
 * phone. login posts the phone and captcha to phoneLogin and passes the result to
 * LoginSucceedHandler. Neither sends anything while the agreement box is unticked; instead, the
 * agreement alert is shown, and accepting it ticks the page's checkbox through check(). Each
 * subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginSucceedHandler
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The phone register page: the passport registers an unknown phone on its first captcha login,
 * so a register is a captcha login that needs the agreement ticked.
 */
class NewPhoneRegisterPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    interface IPhoneCaptchaCallback {
        fun onFailed()
        fun onSuccess()
    }

    /** Ticks the agreement box once the player accepted it in the alert. */
    private fun check() {
        val event = ReplaceableUIManager.getInterfaceEvent(currentInterfaceId)
        // The element is looked up by the page id with ".UserAgreementCheckBox" appended.
        val box = event.elementsManager().getElement("$currentInterfaceId.UserAgreementCheckBox")
        box.isChecked = true
        // Only the changed checkbox is handed to updateUI.
        event.updateUI(listOf(box))
    }

    fun getCaptcha(phone: String, isChecked: Boolean, callback: IPhoneCaptchaCallback) {
        // The unticked case wins, so with an empty phone and no tick the player sees only the
        // alert. Either way, onFailed runs at once and no request is sent.
        if (!isChecked || TextUtils.isEmpty(phone)) {
            if (!isChecked) AgreeAlertManager.showDefaultAgreeAlert { check() } else ReplaceableUIManager.showToast(MDKTools.getString("input_phone_number"))
            callback.onFailed()
            return
        }
        // The area is fixed in the request, and null is passed as sendLoginCaptcha's first
        // argument.
        compositeSubscription.add(
            AccountService.sendLoginCaptcha(null, hashMapOf("mobile" to phone, "area" to "+86"))
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    override fun call(resp: LoginOrRegistCaptchaResp) {
                        callback.onSuccess()
                    }

                    // After the base class handles the error, onFailed tells the page that no code
                    // was sent.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback.onFailed()
                    }
                })
        )
    }

    /** register: the login may create the account; checked: the agreement is ticked. */
    fun login(phone: String, captcha: String, register: Boolean, checked: Boolean) {
        // This check comes before the field check, so an unticked box shows the alert even when
        // phone and captcha are empty.
        if (!checked) {
            AgreeAlertManager.showDefaultAgreeAlert { check() }
            return
        }
        // If either field is empty, one toast is shown and no request is sent.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_code_number"))
            return
        }
        compositeSubscription.add(
            AccountService.phoneLogin(hashMapOf("mobile" to phone, "captcha" to captcha, "area" to "+86"))
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    override fun call(entity: PhoneLoginEntity) {
                        // The page closes before LoginSucceedHandler.handle takes over the login
                        // result.
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        LoginSucceedHandler.handle(entity, phone, 1)
                    }
                })
        )
    }
}
