package com.landaRen.sdk.platform.module.other

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.module.login.LoginSucceedHandler
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The new-device check of a login ("Login.NewDeviceVerify"): a captcha goes to the account's
 * phone, and the device is granted with it; the grant's game token completes the login. With a
 * back model the flow returns to that page instead.
 */
class NewAccountVerifyPresenter(
    currentInterfaceId: String,
    private val loginEntity: PhoneLoginEntity,
    private val backModel: String?
) : BaseInterfacePresenter(currentInterfaceId) {

    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    private val model = AccountVerifyModel()

    private var grantTicket: String = ""

    fun getCode(account: String?, captchaAction: String, callback: IGetCaptchaCallback) {
        compositeSubscription.add(
            model.preGrant(MDKConfig.getInstance().gameConfig.deviceId ?: "", captchaAction, loginEntity.account.deviceGrantTicket ?: "", null)
                .subscribe(object : ProgressSubscriber<PreGrantEntity>() {
                    override fun call(entity: PreGrantEntity) {
                        grantTicket = entity.ticket
                        callback.onSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback.onFailed()
                    }
                })
        )
    }

    fun grant(captcha: String) {
        if (captcha.isEmpty()) {
            ReplaceableUIManager.showToast(MDKTools.getString("input_code_number"))
            return
        }
        compositeSubscription.add(
            model.grant(grantTicket, captcha)
                .subscribe(object : ProgressSubscriber<GrantEntity>() {
                    override fun call(entity: GrantEntity) {
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        if (!backModel.isNullOrEmpty()) {
                            val activity = MDKConfig.getInstance().activity
                            activity.startActivity(Intent(activity, SdkActivity::class.java).putExtra("model", backModel))
                            return
                        }
                        loginEntity.account.token = entity.gameToken
                        LoginSucceedHandler.handle(loginEntity, loginEntity.account.name, 2, true)
                    }
                })
        )
    }
}
