/*
 * Handles the guest-login action behind the bind alert. guestLogin builds signed parameters, sends
 * the guest login request and follows it with a progress subscriber that shows guest_login_request
 * text. On success it saves and reports the account, shows the success tips and closes both this
 * interface and the login UI. Guest-full or guest-disabled API errors switch to the non-bind tip
 * instead. The subscription is kept in compositeSubscription, and close shuts the interface by the
 * id given at construction.
 */
package com.landaRen.sdk.platform.module.other

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.http.APIException
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.HashMap

/**
 * 访客提示账号绑定提示控制类
 */
class GuestBindTipsPresenter(currentInterfaceId: String) :
    BaseInterfacePresenter(currentInterfaceId) {
    fun guestLogin() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, arrayOf<Any?>())
            return
        }
        // The body carries the client type and device id, and the game version goes in a header.
        // HttpCompleteUtils.completeSign receives both maps before the request is sent.
        val params: MutableMap<String, Any?> = HashMap()
        params["client"] = SDKInfo.clientType
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        val headers: MutableMap<String, Any> = HashMap()
        headers["g_version"] = SDKInfo.callerInfo.gameVersion
        val subscribe = AccountService
            .guestLogin(HttpCompleteUtils.completeSign(params, headers))
            .subscribe(object : ProgressSubscriber<GuestLoginEntity?>() {
                @JvmField
                var m__m: RuntimeDirector? = null

                //重写此方法更换此时展示的文案
                public override fun getNoticeText(): String {
                    val subscriberDirector = m__m
                    if (subscriberDirector != null && subscriberDirector.isRedirect(1)) {
                        return subscriberDirector.invocationDispatch(
                            1,
                            this,
                            arrayOf<Any?>()
                        ) as String
                    }
                    return MDKTools
                        .getString(
                            "guest_login_request"
                        )
                }

                override fun onError(e: Throwable?) {
                    val subscriberDirector = m__m
                    if (subscriberDirector != null && subscriberDirector.isRedirect(3)) {
                        subscriberDirector.invocationDispatch(3, this, arrayOf<Any?>(e))
                        return
                    }
                    // Only an APIException flagged guest-full or guest-disabled is handled here.
                    // In that case LoginManager gets the non-bind tip with the exception's
                    // describe text, the progress dialog is dismissed, and super.onError is
                    // skipped. Every other error goes to super.onError.
                    if (e is APIException &&
                        (e.isGuestFull || e.isGuestDisable)
                    ) {
                        LoginManager.getInstance().showBindAccountTips(false, e.describe)
                        dismissDialog()
                        return
                    }
                    super.onError(e)
                }

                override fun onCompleted() {
                    val subscriberDirector = m__m
                    if (subscriberDirector != null && subscriberDirector.isRedirect(2)) {
                        subscriberDirector.invocationDispatch(2, this, arrayOf<Any?>())
                        return
                    }
                    // The parent's completion handling runs first, then the alert interface is
                    // closed. Dismissal therefore happens after the request ends regardless of
                    // what call received.
                    super.onCompleted()
                    close()
                }

                public override fun call(guestEntity: GuestLoginEntity?) {
                    val subscriberDirector = m__m
                    if (subscriberDirector != null && subscriberDirector.isRedirect(0)) {
                        subscriberDirector.invocationDispatch(0, this, arrayOf<Any?>(guestEntity))
                        return
                    }
                    // A null entity gives a null account, which is still passed to saveOrUpdate,
                    // and the result becomes currentAccount. The login steps below run only for a
                    // non-null account.
                    val account = guestEntity?.obtainGuest()
                    MDKConfig.getInstance()
                        .currentAccount = DBManager.getInstance().saveOrUpdate(account)
                    if (account != null) {
                        // On success this interface is closed, and then the login UI is closed
                        // too, so neither remains after a successful guest login.
                        LoginManager.getInstance()
                            .loginResult(account.uid, account.token, true)
                        LoginSuccessTipsManager.getInstance().showOld()
                        close()
                        LoginManager.getInstance().closeLoginUI()
                    }
                }
            })
        // Keeping the subscription in the presenter's compositeSubscription ties the request to
        // this presenter rather than leaving it untracked.
        compositeSubscription.add(subscribe)
    }

    fun close() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, arrayOf<Any?>())
            return
        }
        // The interface closed is the one whose id was passed to the constructor, which the
        // manager's event supplies from its own interfaceId.
        ReplaceableUIManager.closeUserInterface(currentInterfaceId)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
