// Stand-in for the mainland account SDK channel (the account platform's sign-in, real-name,
// binding, user-centre and pay services, which are outside services not built here). It keeps
// only what the app's own flow sets (environment, language, the account the game passes in,
// registered listeners); sign-in answers as not logged in, pay answers unpaid, and the account
// pages are not shown (the scan of a login QR code goes to the combo's own QRManager). No cloud
// session runs inside this app, so no cloud sub-channel exists.
package com.landaren.combo.account

import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.torvinor.module.platform.data.SDKData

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

    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        callback.onSuccess("init success")
    }

    override fun safeInit(callback: IAccountModule.IAccountModuleInitCallback) {
        callback.onSuccess("init success")
    }

    override fun checkAndInitCloudSubChannel(successAction: () -> Unit, failedAction: (() -> Unit)?) {
        successAction()
    }

    override fun isRunningCloud(): Boolean = false

    override fun login(callback: IAccountModule.ILoginCallback) {
        callback.onFailed(IAccountModule.LOGIN_FAILED, notLoggedIn())
    }

    override fun zennoRioLogin(callback: IAccountModule.ILoginCallback) {
        callback.onFailed(IAccountModule.LOGIN_FAILED, notLoggedIn())
    }

    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        invalidLoginState()
        callback.onSuccess("logout success")
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        invalidLoginState()
        callback?.onSuccess("logout success")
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
        callback.onFailure(IAccountModule.PAY_FAILED, Exception("unpaid: the pay service is not available"))
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        callback.onFailed(IAccountModule.LOGIN_FAILED, notLoggedIn())
    }

    override fun getAsteriskAccountName(): String = ""

    override fun openPersonalInfo() {}

    override fun getAccountName(): String = ""

    override fun isAccountBindMobile(): Boolean = false

    override fun isAccountRealName(): Boolean = false

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        callback.onResult("failed", IAccountModule.LOGIN_FAILED, "not logged in")
    }

    override fun closeUserCenter() {}

    override fun openForum() {}

    override fun openCustomerService() {}

    override fun getBindState(): String = ""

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

    override fun hasUserCenter(): Boolean = false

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
