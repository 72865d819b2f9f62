package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.AgreeAlertManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber
import org.json.JSONObject

/**
 * The phone login page: a captcha is sent to the player's phone ("+86" numbers), and the phone
 * with that captcha signs in (or registers) through the passport.
 */
class NewPhoneLoginPresenter(currentInterfaceId: String) : NewAccountLoginPresenter(currentInterfaceId) {

    enum class CaptchaFailReason(val value: String) {
        AGREEMENT("agreement"),
        EMPTY_PHONE("empty_phone"),
        REQUEST("request")
    }

    interface IPhoneCaptchaCallback {
        fun onSuccess(retCode: Int)
        fun onFailed(reason: CaptchaFailReason)
    }

    interface IPhoneLoginCallback {
        fun onFailed()
        fun onSuccess()
    }

    /** data: {"phone": ...}; the agreement must be accepted before a captcha is sent. */
    fun getCaptcha(data: JSONObject, isChecked: Boolean, callback: IPhoneCaptchaCallback) {
        if (!isChecked) {
            AgreeAlertManager.showDefaultAgreeAlert { updateCheck(true) }
            callback.onFailed(CaptchaFailReason.AGREEMENT)
            return
        }
        val phone = data.optString("phone").trim()
        if (TextUtils.isEmpty(phone)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_phone_number"))
            callback.onFailed(CaptchaFailReason.EMPTY_PHONE)
            return
        }
        compositeSubscription.add(
            AccountService.sendLoginCaptcha(null, hashMapOf("mobile" to phone, "area" to "+86"))
                .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    override fun call(resp: LoginOrRegistCaptchaResp) {
                        callback.onSuccess(0)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback.onFailed(CaptchaFailReason.REQUEST)
                    }
                })
        )
    }

    /** data: {"phone": ..., "captcha": ...}. */
    fun login(data: JSONObject, isChecked: Boolean, callback: IPhoneLoginCallback) {
        val phone = data.optString("phone").trim()
        val captcha = data.optString("captcha").trim()
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha)) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_code_number"))
            callback.onFailed()
            return
        }
        compositeSubscription.add(
            AccountService.phoneLogin(hashMapOf("mobile" to phone, "captcha" to captcha, "area" to "+86"))
                .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                    override fun getNoticeText(): String = MDKTools.getString("login_loading")

                    override fun call(entity: PhoneLoginEntity) {
                        callback.onSuccess()
                        LoginSucceedHandler.handle(entity, phone, 1)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback.onFailed()
                    }
                })
        )
    }
}
