package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.module.platform.http.ProgressSubscriber

/**
 * The guest's phone bind ("Login.PhoneBind"): a login captcha to the phone after the human check,
 * a phone login with it into the account to keep, then the guest is bound to that account, which
 * becomes the current one; the bind-success tips follow.
 */
class NewGuestBindPhonePresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    interface IGetCaptchaCallback {
        /** seconds: how long until a new code may be asked for. */
        fun onSuccess(seconds: Int)
        fun onFailed()
    }

    private val model = GuestBindPhoneModel()

    /** Empty until a captcha request succeeds; login refuses to run before that. */
    var actionType: String = ""

    /** The page's "get code" button: the button's text changes once the code is sent. */
    fun sendMobileCaptchaToBind(mobile: String?) {
        getCaptcha(mobile, GuestBindPhoneGetCaptchaCallback(null))
    }

    fun getCaptcha(mobile: String?, callback: IGetCaptchaCallback) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        ManMachineVerify.verify("/shield/api/loginCaptcha", "login", null, mobile, null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    compositeSubscription.add(model.sendCapcha(mobile!!, header)
                        .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                            override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                            override fun onError(e: Throwable?) {
                                super.onError(e)
                                actionType = ""
                                callback.onFailed()
                            }

                            override fun call(resp: LoginOrRegistCaptchaResp) {
                                ToastUtils.show(MDKTools.getString("captcha_success"))
                                actionType = resp.action
                                callback.onSuccess(60)
                            }
                        }))
                }

                override fun failed() {
                    callback.onFailed()
                }
            })
    }

    fun login(mobile: String?, captcha: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        if (captcha!!.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        compositeSubscription.add(model.phoneLogin(mobile!!, captcha, actionType)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(MDKConfig.getInstance().activity) {
                override fun call0(entity: PhoneLoginEntity) {
                    val account: Account = entity.account.toAccount().apply {
                        loginAccount = mobile
                        type = 1
                        loginTime = MDKAccountManager.getCurrentAccount()?.loginTime ?: 0
                    }
                    MDKConfig.getInstance().tempAccount = account
                    if (entity.needBindRealName()) {
                        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                        val intent = Intent()
                        intent.putExtra("code", captcha)
                        intent.putExtra("uid", account.uid)
                        intent.putExtra("token", account.token)
                        RealNameManager.getInstance().open(
                            "com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity", intent, 3)
                        return
                    }
                    startBinding()
                }

                override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    MDKConfig.getInstance().tempAccount = null
                }
            }))
    }

    /** Binds the current guest to the logged-in temp account, which then becomes current. */
    fun startBinding() {
        val params = HashMap<String, Any?>()
        params["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        params["aid"] = MDKConfig.getInstance().tempAccount.uid
        params["region"] = MDKConfig.getInstance().gameConfig.region
        params["token"] = MDKConfig.getInstance().tempAccount.token
        compositeSubscription.add(model.bind(HttpCompleteUtils.completeSign(params))
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun call(data: Any) {
                    val guestUid = MDKAccountManager.getCurrentAccount()?.uid
                    val aid = MDKConfig.getInstance().tempAccount.uid
                    val token = MDKConfig.getInstance().tempAccount.token
                    MDKConfig.getInstance().temp2Current()
                    DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                    DBManager.getInstance().deleteGuest()
                    ReplaceableUIManager.closeUserInterface(currentInterfaceId)
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                        InitManager.callBindCallback(aid)
                    }
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                        InitManager.callRealNameCallback(aid)
                    }
                    BindManager.getInstance().bindSuccessTips(
                        MDKAccountManager.getCurrentAccount()?.showName ?: "", guestUid, aid, token)
                }

                override fun getNoticeText(): String = MDKTools.getString("bind_request")

                override fun onError(e: Throwable?) {
                    MDKConfig.getInstance().tempAccount = null
                    super.onError(e)
                }
            }))
    }
}
