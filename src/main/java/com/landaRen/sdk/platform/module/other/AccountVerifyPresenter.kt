package com.landaRen.sdk.platform.module.other

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 验证手机短信的控制类
 */
@Deprecated(message = "使用plugin ui重构")
class AccountVerifyPresenter constructor(activity: AccountVerifyActivity) :
    BaseMvpPresenter<AccountVerifyActivity, AccountVerifyModel>(
        activity,
        AccountVerifyModel()
    ) {
    val activity: AccountVerifyActivity = activity
        get() {
            // Every member starts with this check. When a RuntimeDirector is set and redirects
            // this member's index, the call goes to invocationDispatch and the code below is
            // skipped.
            val director = m__m
            if (director != null && director.isRedirect(6)) {
                return director.invocationDispatch(6, this, arrayOf<Any?>()) as AccountVerifyActivity
            }
            return field
        }

    /**
     * 行为验证票据
     */
    var ticket: String = ""
        /**
         * 获取行为验证票据
         */
        get() {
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
    fun getCode(phoneNumber: String, way: String, isAccountVerify: Boolean = false) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(
                2,
                this,
                arrayOf<Any?>(phoneNumber, way, isAccountVerify)
            )
            return
        }
        MDKInternalTracker.traceVerify(
            1,
            9
        )
        // The SMS code is requested only from passed(). If the man-machine check never passes, no
        // preGrant request is sent and ticket keeps its old value.
        ManMachineVerify.verify(
            "/device/api/preGrantByTicket",
            "device_grant",
            null,
            phoneNumber,
            null,
            object : ManMachineVerify.MMVerifyCallback {
                @JvmField
                var m__m: RuntimeDirector? = null

                override fun passed(verifyResult: String?) {
                    val callbackDirector = m__m
                    if (callbackDirector != null && callbackDirector.isRedirect(0)) {
                        callbackDirector.invocationDispatch(0, this, arrayOf<Any?>(verifyResult))
                        return
                    }
                    realGetCode(way, isAccountVerify, verifyResult)
                }
            })
    }

    /**
     * This runs only after the man-machine check has passed, and verifyResult is forwarded to
     * preGrant as given.
     */
    private fun realGetCode(way: String, isAccountVerify: Boolean, verifyResult: String?) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(
                4,
                this,
                arrayOf<Any?>(way, isAccountVerify, verifyResult)
            )
            return
        }
        // With isAccountVerify set, the grant ticket comes from the temporary account. Otherwise
        // it comes from the current account, or is an empty string when there is no account or its
        // ticket is null.
        val currentAccount = MDKAccountManager.getCurrentAccount()
        val subscription = mModel.preGrant(
            MDKConfig.getInstance().getGameConfig().getDeviceId(),
            way, if (isAccountVerify) MDKConfig.getInstance()
                .getTempAccount().deviceGrantTicket else if (currentAccount != null) if (currentAccount.deviceGrantTicket == null) "" else currentAccount.deviceGrantTicket else "",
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
                // A null entity leaves ticket unchanged, and the activity is not told that the
                // code was sent.
                if (preGrantEntity == null) {
                    return
                }
                this@AccountVerifyPresenter.ticket = preGrantEntity.getTicket()
                mActivity.getCodeSuccess()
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
                // Clearing ticket makes grant() refuse to run until a new code request succeeds.
                this@AccountVerifyPresenter.ticket = ""
                MDKInternalTracker.traceVerify(
                    1,
                    11
                )
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * 短信验证流程调用验证接口
     *
     * @param captcha
     */
    fun grant(accountId: Int, captcha: String?) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(
                5,
                this,
                arrayOf<Any?>(accountId, captcha)
            )
            return
        }
        // The ticket check comes first, so with neither a ticket nor a captcha the user sees only
        // the no_captcha message.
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
        // captcha is non-null here because TextUtils.isEmpty treats null as empty.
        mModel.grant(ticket, captcha!!).subscribe(object : ProgressSubscriber<GrantEntity?>() {
            @JvmField
            var m__m: RuntimeDirector? = null

            public override fun call(grantEntity: GrantEntity?) {
                val subscriberDirector = m__m
                if (subscriberDirector != null && subscriberDirector.isRedirect(0)) {
                    subscriberDirector.invocationDispatch(0, this, arrayOf<Any?>(grantEntity))
                    return
                }
                if (grantEntity != null) {
                    // The token is set before saving, so the stored row carries the new game
                    // token.
                    MDKAccountManager.getCurrentAccount()?.setToken(grantEntity.getGameToken())
                    DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                    mActivity.verifySuccess()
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
                super.onError(e)
                MDKInternalTracker.traceVerify(
                    1,
                    14
                )
            }
        })
    }

    override fun onDestroy() {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, arrayOf<Any?>())
            return
        }
        super.onDestroy()
        val account = MDKAccountManager.getCurrentAccount()
        val token = account?.token
        // Leaving this screen without a token or without a successful verification drops the
        // account. Its row is deleted and the current account is cleared, so it cannot be reused.
        if (token.isNullOrEmpty() || !activity.getVerifySuccess()) {
            val currentAccount = MDKAccountManager.getCurrentAccount()
            if (currentAccount != null) {
                DBManager.getInstance().deleteById(currentAccount.id)
            }
            MDKConfig.getInstance().clearCurrentAccount()
        }
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
