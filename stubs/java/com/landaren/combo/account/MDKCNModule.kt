// The mainland account channel. Init, login, logout and the user centre are real: they hand on to
// the account platform SDK (com.landaRen.sdk.platform: InitManager, LoginManager with its own
// login pages in SdkActivity, LogoutManager, UserManager), whose requests go to the passport base
// URL MdkDomain names. A platform login the passport accepts goes on to the combo login verify
// (PlatformHandler.loginVerify, "comboLogin"), which turns it into a combo session. The account
// name, bind and real-name queries read the platform's logged-in account. The rest stays a
// stand-in for the outside sign-in, real-name, binding and pay services: pay answers unpaid, the
// bind and real-name pages are not shown, and the scan of a login QR code goes to the combo's own
// QRManager. No cloud session runs inside this app, so no cloud sub-channel exists.
package com.landaren.combo.account

import android.app.Application
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.user.UserManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.UIStack
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.torvinor.framework.base.SDKConfig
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

    private fun notLoggedIn() = Exception("not logged in: the account service is not available")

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
        callback.onFailure(IAccountModule.PAY_FAILED, Exception("order $orderId unpaid: the pay service is not available"))
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        callback.onFailed(IAccountModule.LOGIN_FAILED, notLoggedIn())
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

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        callback.onResult(null)
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        callback.onResult(null)
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        callback.onResult(null)
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        callback.onResult(null)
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
