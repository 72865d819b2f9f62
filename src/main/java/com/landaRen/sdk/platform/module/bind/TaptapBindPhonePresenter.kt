/*
 * Runs a phone-binding flow for a third-party login screen. A captcha is requested after a
 * human-verification check, the phone number and captcha are exchanged for a login entity, that
 * entity's uid and token are exchanged for a ticket, and the ticket is sent with macKey and kid to
 * bind. The captcha response's action is kept in actionType and must be set before taptapBind
 * proceeds, and the login entity is kept for the last step. After binding, the account is saved as
 * current and the screen closes, then the flow moves to a real-name step, a real-name change, a
 * real-person check or a direct login result. Failures at the login, ticket and bind steps clear
 * the temporary account in MDKConfig.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

class TaptapBindPhonePresenter(activity: TaptapBindPhoneActivity) : BaseMvpPresenter<TaptapBindPhoneActivity, TaptapBindPhoneModel>(activity, TaptapBindPhoneModel()) {
    /**
     * Holds the action returned by the last successful captcha request. It is empty until a
     * captcha has been obtained, and taptapBind stops while it is empty. It is reset to empty when
     * a captcha request fails.
     */
    var actionType = ""
    /**
     * Set when the phone login request succeeds. goRealNameOrBack reads it with !!, so it must be
     * set before binding completes.
     */
    private var loginEntity: PhoneLoginEntity? = null
    /**
     * Checks the number locally first, then runs human verification for the login captcha
     * endpoint. The captcha is only requested once verification passes, using the header it
     * returns.
     */
    fun getCaptcha(mobile: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }
        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA)
        ManMachineVerify.verify(
            "/shield/api/loginCaptcha",
            "login",
            null,
            mobile,
            null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    realGetCaptcha(mobile, header)
                }
            }
        )
    }

    /**
     * Checks run in this order, and the first failure shows its message and stops: empty phone,
     * phone format, empty captcha, captcha not exactly 6 characters, then no captcha action yet.
     * For example, "12345" passes the empty check but fails the length check.
     */
    fun taptapBind(mobile: String?, captcha: String?, macKey: String?, kid: String?) {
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
        if (captcha == null || captcha.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        // The action from the earlier captcha response is sent with the login request, so a
        // captcha must have been requested successfully first.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST)
        compositeSubscription.add(
            mModel.phoneLogin(mobile!!, captcha, actionType)
                .subscribe(object :
                    PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                    // Stores the entity for goRealNameOrBack and keeps its account as the
                    // temporary account.
                    public override fun call0(phoneLoginEntity: PhoneLoginEntity) {
                        MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST_SUCCESS)
                        this@TaptapBindPhonePresenter.loginEntity = phoneLoginEntity
                        val account = phoneLoginEntity.account.toAccount()
                        MDKConfig.getInstance().tempAccount = account
                        //需要重新激活账号时进入激活流程
                        if (phoneLoginEntity.isReactiveRequired) {
                            MDKConfig.getInstance().loggingAccount = account
                            ReactivateManager.navigate(
                                macKey,
                                kid,
                                "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity"
                            )
                            return
                        }
                        // The phone number becomes the loginAccount saved later. uid and token are
                        // null when the entity has no account.
                        createTicket(
                            mobile,
                            if (phoneLoginEntity.account != null) phoneLoginEntity.account?.uid else null,
                            if (phoneLoginEntity.account != null) phoneLoginEntity.account?.token else null,
                            macKey,
                            kid
                        )
                    }

                    public override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }

                    override fun onError(e: Throwable?) {
                        MDKInternalTracker.trace(MDKInternalTracker.BIND_REQUEST_FAILED)
                        // The default error handling runs first, then the temporary account is
                        // cleared.
                        super.onError(e)
                        MDKConfig.getInstance().tempAccount = null
                    }
                })
        )
    }

    /**
     * Exchanges uid and token for a ticket. Only a successful ticket leads to startBinding, which
     * receives the ticket value as its bind token.
     */
    fun createTicket(
        loginAccount: String,
        uid: String?,
        token: String?,
        macKey: String?,
        kid: String?
    ) {
        compositeSubscription.add(
            mModel.createTicket(uid, token)
                .subscribe(object : ProgressSubscriber<TicketEntity>() {
                    public override fun call(ticketEntity: TicketEntity) {
                        // A ticket that is not a success ends the flow here without binding and
                        // reports an error.
                        if (ticketEntity.isSuccess) {
                            startBinding(loginAccount, ticketEntity.ticket, macKey, kid)
                        } else {
                            MDKConfig.getInstance().tempAccount = null
                            // A failed ticket goes through this subscriber's own error path, so it
                            // is reported like a request failure.
                            onError(IllegalStateException("ticket not created"))
                        }
                    }

                    public override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }
                })
        )
    }

    /**
     * phone is non-null here because getCaptcha rejects empty input before verification runs.
     */
    private fun realGetCaptcha(phone: String?, manMachine: String?) {
        compositeSubscription.add(
            mModel.sendCapcha(phone!!, manMachine)
                .subscribe(object :
                    ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                    public override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        actionType = ""
                        MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA_FAILED)
                    }

                    public override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
                        ToastUtils.show(MDKTools.getString("captcha_success"))
                        // On success, the server's action is stored for taptapBind and the
                        // activity is told a captcha was sent.
                        actionType = loginOrRegistCaptchaResp.action
                        mActivity.getCaptchaSuccess()
                        MDKInternalTracker.trace(MDKInternalTracker.BIND_CAPTCHA_SUCCESS)
                    }
                })
        )
    }

    /**
     * Binds using the ticket together with macKey and kid. Any successful response moves on to
     * goRealNameOrBack, whatever its body holds.
     */
    fun startBinding(
        loginAccount: String,
        bindAccountToken: String?,
        macKey: String?,
        kid: String?
    ) {
        compositeSubscription.add(
            mModel.thirdPartyBind(bindAccountToken, macKey, kid)
                .subscribe(object : ProgressSubscriber<Any?>() {
                    public override fun call(o: Any?) {
                        goRealNameOrBack(loginAccount)
                    }

                    public override fun getNoticeText(): String {
                        return MDKTools.getString("bind_request")
                    }

                    //如果已被其他账号绑定，只提示并关闭进度框
                    override fun onError(e: Throwable?) {
                        // The temporary account is cleared for every bind error, including a
                        // repeated binding. Any error other than a repeated binding goes to the
                        // default handling.
                        MDKConfig.getInstance().tempAccount = null
                        if (e is APIException && e.isBindRepeated) {
                            ToastUtils.show(MDKTools.getString("taptap_tips_phone_bind_repeated"))
                            dismissDialog()
                        } else {
                            super.onError(e)
                        }
                    }
                })
        )
    }

    //如果后端返回需要去实名，不直接登录，跳实名界面去实名
    private fun goRealNameOrBack(account: String) {
        //保存账号信息
        val acc: Account? = loginEntity?.account?.toAccount()
        // The saved account takes the phone number as loginAccount and type 1. The record returned
        // by saveOrUpdate becomes the current account.
        acc?.loginAccount = account
        acc?.type = 1
        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(acc))
        // The screen is finished before any follow-up step starts.
        mActivity.sdkActivity.finish()
        // The checks run in a fixed order: binding a real name, then changing the real name, then
        // a real-person check. Each of these returns early without calling loginResult. The
        // real-name step reports login success only through its success callback.
        if (loginEntity!!.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                public override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {
                }
            }, 5)
            return
        } else if (loginEntity!!.needModifyRealName()) {
            ModifyRealNameActivity.navigate(loginEntity!!)
            return
        } else if (loginEntity!!.needRealPerson()) {
            RealPersonManager.open(loginEntity!!)
            return
        }

        // This is reached only when none of the real-name checks apply. The login result is
        // reported with the saved uid and token, then the login tips are shown.
        LoginManager.getInstance().loginResult(acc!!.uid, acc.token, false)

        LoginSuccessTipsManager.getInstance().showOld()
        reportLoginSuccess()
    }

    /**
     * Called after a successful real-name binding and at the end of a direct login.
     */
    private fun reportLoginSuccess() {
        if (!MDKConfig.getInstance().initConfig.isTemple) {
            if (!MDKConfig.getInstance().initConfig.isUser) {

            }
        }
    }
}
