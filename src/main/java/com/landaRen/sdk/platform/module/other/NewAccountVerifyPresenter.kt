/*
 * Drives the new-device check in two steps that must run in order. First getCode passes a
 * man-machine check and asks the server for a pre-grant, whose ticket is kept in ticket. Then
 * grant sends that ticket with the typed captcha; on a granted answer it stores the game token on
 * the login entity and ends the check through verifySuccess. Each method and subscriber first asks
 * a RuntimeDirector (m__m) whether it takes the call; when it does, the body is skipped.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.module.login.LoginSucceedHandler
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 验证手机短信的控制类: the new-device check of a login ("Login.NewDeviceVerify"). A captcha goes to
 * the account's phone and the device is granted with it; the grant's game token completes the
 * login, or, with a back model, the flow returns to that page.
 */
class NewAccountVerifyPresenter(
    currentInterfaceId: String,
    private val loginEntity: PhoneLoginEntity,
    private val backModel: String?
) : BaseInterfacePresenter(currentInterfaceId) {

    /**
     * The result of getCode: onSuccess once a pre-grant ticket is stored, and onFailed when the
     * man-machine check or the pre-grant request fails.
     */
    interface IGetCaptchaCallback {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Sends the preGrant and grant requests; each returns an observable that this presenter
     * subscribes to.
     */
    private val mModel = AccountVerifyModel()

    /**
     * 行为验证票据
     */
    var ticket: String = ""
        /**
         * 获取行为验证票据
         */
        get() {
            // When the class director takes index 0, the value it returns is used as the ticket
            // and the field is not read.
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, arrayOf<Any?>()) as String
            }
            return field
        }
        /**
         * 设置行为验证票据
         */
        set(value) {
            // When the director takes index 1, the write goes to it and the field keeps its old
            // value.
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    /**
     * 获取行为验证码
     *
     * @param phoneNumber
     * @param way
     */
    fun getCode(phoneNumber: String, way: String, callback: IGetCaptchaCallback) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(
                2,
                this,
                arrayOf<Any?>(phoneNumber, way, callback)
            )
            return
        }
        // The pre-grant ticket comes from the temporary account only when the check was opened
        // from the email-and-password bind page; any other back model, or none, uses the login
        // entity's ticket.
        val isAccountVerify = "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity" == backModel
        MDKInternalTracker.traceVerify(
            1,
            9
        )
        // The pre-grant request is sent only after the man-machine check passes, and the check's
        // result goes along as verifyResult; a failed check reports onFailed and sends no request.
        ManMachineVerify.verify(
            "/device/api/preGrantByTicket",
            "device_grant",
            null,
            phoneNumber,
            null,
            object : ManMachineVerify.MMVerifyCallback() {
                // Each callback object has its own director field, so a redirect can target it
                // apart from the presenter.
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun passed(verifyResult: String) {
                    val callbackDirector = m__m
                    if (callbackDirector != null && callbackDirector.isRedirect(0)) {
                        callbackDirector.invocationDispatch(0, this, arrayOf<Any?>(verifyResult))
                        return
                    }
                    realGetCode(way, isAccountVerify, verifyResult, callback)
                }

                override fun failed() = callback.onFailed()
            })
    }

    private fun realGetCode(way: String, isAccountVerify: Boolean, verifyResult: String?, callback: IGetCaptchaCallback) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(
                4,
                this,
                arrayOf<Any?>(way, isAccountVerify, verifyResult, callback)
            )
            return
        }
        // With isAccountVerify set, the grant ticket comes from the temporary account. Otherwise
        // it comes from the login being checked, or is an empty string when its ticket is null.
        val currentAccount = loginEntity.account
        val subscription = mModel.preGrant(
            MDKConfig.getInstance().getGameConfig().getDeviceId(),
            way, if (isAccountVerify) MDKConfig.getInstance()
                .getTempAccount().deviceGrantTicket ?: "" else currentAccount.deviceGrantTicket ?: "",
            verifyResult
        ).subscribe(object : ProgressSubscriber<PreGrantEntity?>() {
            @JvmField
            var m__m: RuntimeDirector? = null

            public override fun call(preGrantEntity: PreGrantEntity?) {
                val subscriberDirector = m__m
                if (subscriberDirector != null && subscriberDirector.isRedirect(0)) {
                    subscriberDirector.invocationDispatch(0, this, arrayOf<Any?>(preGrantEntity))
                    return
                }
                // A null answer ends here: neither callback method is called and ticket is
                // unchanged.
                if (preGrantEntity == null) {
                    return
                }
                // The ticket is stored before onSuccess, so grant can run as soon as the caller
                // learns the code was sent.
                this@NewAccountVerifyPresenter.ticket = preGrantEntity.ticket
                callback.onSuccess()
                MDKInternalTracker.traceVerify(
                    1,
                    10
                )
            }

            override fun onError(e: Throwable?) {
                val subscriberDirector = m__m
                if (subscriberDirector != null && subscriberDirector.isRedirect(1)) {
                    subscriberDirector.invocationDispatch(1, this, arrayOf<Any?>(e))
                    return
                }
                super.onError(e)
                // With the ticket cleared, a later grant stops with the no-captcha notice until
                // getCode succeeds again.
                this@NewAccountVerifyPresenter.ticket = ""
                callback.onFailed()
                MDKInternalTracker.traceVerify(
                    1,
                    11
                )
            }
        })
        // The subscription joins the presenter's compositeSubscription along with the other
        // requests.
        compositeSubscription.add(subscription)
    }

    /**
     * 短信验证流程调用验证接口
     *
     * @param captcha
     */
    fun grant(captcha: String?) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(
                5,
                this,
                arrayOf<Any?>(captcha)
            )
            return
        }
        // Grant needs a ticket from a successful getCode. Because this check comes first, an empty
        // captcha with no code sent shows the no-captcha notice, not the empty-captcha one.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        MDKInternalTracker.traceVerify(
            1,
            12
        )
        // isEmpty was false for captcha, so it is non-null here.
        val subscription = mModel.grant(ticket, captcha!!).subscribe(object : ProgressSubscriber<GrantEntity?>() {
            @JvmField
            var m__m: RuntimeDirector? = null

            public override fun call(grantEntity: GrantEntity?) {
                val subscriberDirector = m__m
                if (subscriberDirector != null && subscriberDirector.isRedirect(0)) {
                    subscriberDirector.invocationDispatch(0, this, arrayOf<Any?>(grantEntity))
                    return
                }
                // A null answer is dropped: the page stays open and no token is set.
                if (grantEntity != null) {
                    // The token is set before the login goes on, so the saved account carries the
                    // new game token.
                    loginEntity.account.token = grantEntity.gameToken
                    verifySuccess()
                    MDKInternalTracker.traceVerify(
                        1,
                        13
                    )
                }
            }

            override fun onError(e: Throwable?) {
                val subscriberDirector = m__m
                if (subscriberDirector != null && subscriberDirector.isRedirect(1)) {
                    subscriberDirector.invocationDispatch(1, this, arrayOf<Any?>(e))
                    return
                }
                // After the base error handling the ticket is kept, so the player can retry with a
                // corrected captcha without asking for a new code.
                super.onError(e)
                MDKInternalTracker.traceVerify(
                    1,
                    14
                )
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * The granted account is saved as the current one (with the grant's game token) when this page
     * ends the flow; the page's verifySuccess goes on from there.
     */
    private fun verifySuccess() {
        // Each cast gives null when the interface event, its activity or the activity's page is of
        // another kind; in that case only the save and the close happen.
        val page = ((ReplaceableUIManager.getInterfaceEvent(currentInterfaceId) as? BaseActivityComboUIEvent<*>)
            ?.activity as? SdkActivity)?.baseModel as? NewAccountVerifyActivity
        // The account is saved only when the check ends the login; with a back model the flow
        // returns to that page without saving.
        if (TextUtils.isEmpty(backModel)) {
            LoginSucceedHandler.save(LoginSucceedHandler.account(loginEntity, loginEntity.account.name, 2))
        }
        // The page's verifySuccess reads the current account's token, so the save has to happen
        // before this call.
        page?.verifySuccess()
        // The interface is closed last, after the page has started its next step.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }

    companion object {

        /**
         * One director shared by all instances; while it is null, every presenter method runs its
         * own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
