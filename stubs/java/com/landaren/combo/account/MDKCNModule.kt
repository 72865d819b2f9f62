// The mainland account channel. Init, login, logout and the user centre are real: they hand on to
// the account platform SDK (com.landaRen.sdk.platform: InitManager, LoginManager with its own
// login pages in SdkActivity, LogoutManager, UserManager), whose requests go to the passport base
// URL MdkDomain names. A platform login the passport accepts goes on to the combo login verify
// (PlatformHandler.loginVerify, "comboLogin"), which turns it into a combo session. The account
// name, bind and real-name queries read the platform's logged-in account. The pay of a combo order
// goes to the platform's cashier (PayManager: login, real name and product checks, then PayActivity),
// whose result goes back to the game. The bind calls open the platform's own pages (the real-name
// page through RealNameManager; the safety-phone bind with its email check, the bind and check email
// pages and the guest's phone bind through BindManager) and answer with what the page ends with; a
// guest's bound phone account then becomes the combo session. The scan of a login QR code goes to the
// combo's own QRManager. No cloud session runs inside this app, so no cloud sub-channel exists.
package com.landaren.combo.account

import android.app.Application
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.user.UserManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.PlatformHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import org.json.JSONObject

class MDKCNModule : ICNChannelModule {

    /** The channel used when the app runs inside a cloud game session. */
    interface CloudSubChannel {
        fun exitCloud()

        fun cloudPay(
            amount: Int?,
            gameProductId: String?,
            currency: String?,
            productName: String?,
            productDesc: String?,
            expend: String?,
            notifyUrl: String?,
            priceTier: String?,
            goodsPlat: String?,
            bizMeta: String?,
            callback: IInvokeCallback
        )
    }

    var cloudSubChannelImpl: CloudSubChannel? = null
        private set

    private var application: Application? = null
    private var platformStarted = false
    private var environment = 0
    private var language = ""
    private var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null
    private var autoLoginLoadingListener: IAccountModule.IAutoLoginLoadingListener? = null
    private var loginStageListener: IAccountModule.ILoginStageListener? = null

    override var accountId: String = ""
        private set
    override var accountType: String = ""
        private set
    override var passportAppId: String = ""
        private set
    override val loginData: IAccountModule.LoginData? = null
    override val serverId: String = ""
    override val roleLevel: String = ""
    override val roleId: String = ""

    override fun init(app: Application) {
        application = app
    }

    override fun setEnvironment(v: Int) {
        environment = v
    }

    override fun setLanguage(language: String) {
        this.language = language
    }

    /** The platform's init, as its entry point does it: activity, game config, saved logins, config. */
    private fun platformInit(done: () -> Unit) {
        MDKConfig.getInstance().setActivity(ComboApplication.getCurrentActivity() ?: MDKConfig.getInstance().activity)
        MDKConfig.getInstance().setGameConfig(GameConfig(SDKInfo.gameBiz(), SDKInfo.envInfo.appKey, SDKInfo.envInfo.appId.toString()).apply { deviceId = SDKInfo.deviceId() })
        DBManager.getInstance().init()
        if (!platformStarted) {
            platformStarted = true
            // Closing the login pages mid-login cancels that login.
            UIStack.registerCloseListener { if (LoginManager.getInstance().logining) { LoginManager.getInstance().loginCancel(); LoginManager.getInstance().logining = false } }
        }
        InitManager.init(object : InitCallback { override fun onSuccess() = done() })
    }

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        platformInit { callback.onSuccess("init success") }
    }

    override fun safeInit(callback: IAccountModule.IAccountModuleInitCallback) {
        platformInit { callback.onSuccess("init success") }
    }

    override fun checkAndInitCloudSubChannel(successAction: () -> Unit, failedAction: (() -> Unit)?) {
        platformInit(successAction)
    }

    override fun isRunningCloud(): Boolean = false

    /**
     * The platform decides: its pages open unless a saved login signs the player in. Its uid and
     * token then go to the combo login verify, which answers the callback.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        ComboApplication.getCurrentActivity()?.let {
            MDKConfig.getInstance().setActivity(it)
            SDKConfig.instance.activity = it
        }
        LoginManager.getInstance().login(object : LoginCallback {
            override fun onSuccess(uid: String?, token: String?, isGuest: Boolean, isNewAccount: Boolean, verifyAccount: Boolean) {
                setAccount(uid, "mdk", passportAppId)
                val json = JSONObject().put("uid", uid).put("token", token).put("guest", isGuest)
                PlatformHandler.getInstance().loginVerify(null, json, null, null, callback)
            }

            override fun onFailed(code: Int, msg: String?) = callback.onFailed(code, Exception(msg))

            override fun onCancel() = callback.onCancel()
        })
    }

    /** The app's own login (its main screen) is the platform login above. */
    override fun zennoRioLogin(callback: IAccountModule.ILoginCallback) {
        login(callback)
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        logout(callback)
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        LogoutManager.getInstance().logout(object : LogoutCallback {
            override fun onSuccess() {
                invalidLoginState()
                callback?.onSuccess("logout success")
            }

            override fun onFailed(code: Int, msg: String?) {
                callback?.onFailed(code, Exception(msg))
            }
        })
    }

    override fun invalidLoginState() {
        accountId = ""
        accountType = ""
        passportAppId = ""
    }

    override fun setAccount(accountId: String?, accountType: String?, passportAppId: String?) {
        this.accountId = accountId ?: ""
        this.accountType = accountType ?: ""
        this.passportAppId = passportAppId ?: ""
    }

    override fun createRole() {}

    override fun levelUp() {}

    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        callback.onSuccess("switch role success")
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        callback.onSuccess("exit success")
    }

    override fun pay(
        amount: Int?,
        gameProductId: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        orderId: String?,
        currency: String?,
        foreignSerial: String?,
        encodeOrder: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IAccountModule.IPayCallback
    ) {
        PayManager.getInstance().pay(amount ?: 0, productName, gameProductId, productDesc, orderId, null, null, expend, object : PayCallback {
            override fun onSuccess(payType: Int, msg: String?, userData: Map<String, Any>?) = callback.onSuccess(orderId ?: "", msg, userData ?: emptyMap())

            override fun onFailed(payType: Int, msg: String?) = callback.onFailure(IAccountModule.PAY_FAILED, Exception(msg))

            override fun onCancel(payType: Int, msg: String?) = callback.onCancel(orderId)

            override fun onUnknown(msg: String?) = callback.onUnknown(orderId)
        })
    }

    /** The guest's phone bind; the bound phone's account then goes on as the combo session, as a pay's bind does. */
    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        BindManager.getInstance().guestBindPhone(object : BindCallback {
            override fun onSuccess(result: String?, uid: String?, token: String?) {
                setAccount(uid, "mdk", passportAppId)
                val json = JSONObject().put("uid", uid).put("token", token).put("guest", false)
                ComboLoginManager.loginVerify(json, object : ComboLoginManager.IComboLoginVerifyCallback {
                    override fun onSuccess(result: PlatformApiServer.LoginVerifyEntity) = callback.onSuccess(uid ?: "")

                    override fun onFailed(errCode: Int, message: String) = callback.onFailed(errCode, Exception(message))
                })
            }

            override fun onFailed(message: String?) = callback.onFailed(IAccountModule.LOGIN_FAILED, Exception(message))
        })
    }

    private val account get() = MDKAccountManager.getCurrentAccount()

    override fun getAsteriskAccountName(): String = PlatformTools.getAsteriskName(getAccountName(), !account?.nickName.isNullOrEmpty())

    override fun openPersonalInfo() = UserManager.openPersonalInfo()

    /** The nickname, else the name, email or phone the account was registered with. */
    override fun getAccountName(): String =
        listOf(account?.nickName, account?.name, account?.email, account?.mobile).firstOrNull { !it.isNullOrEmpty() } ?: ""

    override fun isAccountBindMobile(): Boolean = !account?.mobile.isNullOrEmpty() || !account?.safeMobile.isNullOrEmpty()

    override fun isAccountRealName(): Boolean = account?.isRealName == true

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) = UserManager.openUserCenter()

    override fun closeUserCenter() {}

    override fun openForum() {}

    override fun openCustomerService() {}

    /** Which of phone, email and real name the account has bound, as a JSON object. */
    override fun getBindState(): String = account?.let {
        JSONObject().put("mobile", isAccountBindMobile()).put("email", !it.email.isNullOrEmpty()).put("realname", it.isRealName).toString()
    } ?: ""

    /** A bind page's end as the game's whole answer: ret 0 once the page bound, else -1. */
    private fun IAccountModule.IResultCallback.answer(bound: Boolean, what: String, data: String? = null) =
        onResult(JSONObject().put("ret", if (bound) 0 else -1).put("msg", "$what ${if (bound) "success" else "failed"}").put("data", JSONObject().put("result", data)).toString())

    /** The safety phone, after the email check when the account has an email. */
    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
            override fun onSuccess() = callback.answer(true, "bind mobile")

            override fun onFailed() = callback.answer(false, "bind mobile")

            override fun verifyEmailClose() = callback.answer(false, "bind mobile")
        }, account?.uid ?: "", account?.token ?: "", account?.email ?: "")
    }

    /** The bind pages on the web answer with what the account now holds (the email, the check: "1" passed, "0" not). */
    private fun webBind(callback: IAccountModule.IResultCallback, what: String) = object : WebBindCallback {
        override fun onResult(data: String?) = callback.answer(!data.isNullOrEmpty() && data != "0", what, data)
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        BindManager.getInstance().openBindEmailWeb(webBind(callback, "bind email"))
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        BindManager.getInstance().openVerifyEmailWeb(webBind(callback, "verify email"))
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        RealNameManager.getInstance().open(false, "", "", object : RealNameCallback {
            override fun onSuccess() = callback.answer(true, "bind real name")

            override fun onFailed() = callback.answer(false, "bind real name")
        }, RealNameManager.TYPE_BIND)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        notifyCallback = callback
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? = null

    override fun hasForum(): Boolean = false

    override fun hasCustomerService(): Boolean = false

    override fun hasUserCenter(): Boolean = true

    /** Scan login is offered when the init data enables QR codes. */
    override fun hasScanLogin(): Boolean = SDKData.instance.initData.qrEnabled

    /** The scan itself is the combo's own QR flow (which asks for a logged-in player first). */
    override fun openScanCode(code: String) {
        QRManager.instance.open(code)
    }

    override fun exitType(): IChannelModule.ExitType = IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT

    override fun logoutType(): IChannelModule.LogoutType = IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT

    override fun antiAddictionIntervalTime(): Long = 0L

    override fun canAutoLogin(): Boolean = false

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {}

    override fun currentAid(): String? = null

    override fun currentCookieToken(resultCallback: (String?) -> Unit) {
        resultCallback(null)
    }

    override fun currentMid(): String? = null

    override fun gameReconnection() {}

    override fun onGameReconnection() {}

    override fun getQrCodeRawData(): HashMap<String, Any> = HashMap()

    override fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?) {
        autoLoginLoadingListener = listener
    }

    override fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?) {
        loginStageListener = listener
    }

    override fun onGameInitStart() {}

    override fun onGameInitSuccess() {}

    override fun onGameEnter(serverId: String, roleId: String) {}

    override fun onGameExit() {}
}
