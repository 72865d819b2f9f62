/*
 * Exposes the account, payment and game-lifecycle features through one singleton. Methods
 * annotated with ComboInvoke or ComboInvokeReturn take calls by their funcName string and wrap the
 * caller's IInvokeCallback in an adapter of the interface type the typed API expects. They then go
 * through the IChannelModule-style overrides, which mostly hand the call to channelImpl. Role and
 * server values are read from SDKData, which set_server_id also writes. The exit and pay paths
 * switch to the cloud sub-channel when the module reports running in the cloud. Timers started by
 * enterGameSuccess are stopped and restarted by the lifecycle observer that the init block
 * registers.
 */
package com.landaren.combo.account

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import com.torvinor.framework.AbnormalCheck
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.SDKInternalTracer
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2 as AntiIndulgenceManager
import com.landaren.combo.account.goods.GoodsPlatform
import com.landaren.combo.account.goods.h5log.GoodsPlatH5Report
import com.landaren.combo.account.price.PriceTierManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboInvokeReturn
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.LifecycleObservable
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.tracer.SDKInitEvent
import com.landaren.platform.utilities.LifecycleIdHelper

/**
 * A Kotlin object, so the init block below runs once, on first access, before any member body
 * executes.
 */
@Suppress("unused")
@ComboModule(moduleName = "account-mdk-cn", dispatchPath = "login")
object AccountModule : IChannelModule, ICNChannelModule, IGameLifecycle {

    /** The account channel that does the work; the mainland SDK channel. */
    internal val channelImpl: ICNChannelModule = MDKCNModule()

    /**
     * Because object initialisation happens once, ComboLoginManager receives the channel and the
     * application observer is registered exactly once per process.
     */
    init {
        ComboLoginManager.setAccountModuleImpl(channelImpl)
        LifecycleObservable.registerApplicationObserver(object : LifecycleObservable.ApplicationLifecycleCallback {

            // Mirrors onBackground: the anti-indulgence and fatigue timers stopped there are
            // restarted here. The widget refresh runs only when the widget module is present,
            // since a null result skips the let.
            override fun onForeground() {
                AntiIndulgenceManager.instance.restart()
                FatigueRemindManager.resume(ComboApplication.getContext())

                ComboInternal.widgetModuleInternal()?.let { widgetInternal ->
                    widgetInternal.refreshInternal("GAME_FOREGROUND")
                }
            }

            // Pauses the timers that enterGameSuccess started so they do not run while the game is
            // in the background.
            override fun onBackground() {
                AntiIndulgenceManager.instance.stop()
                FatigueRemindManager.pause()

                ComboInternal.widgetModuleInternal()?.let { widgetInternal ->
                    widgetInternal.refreshInternal("GAME_BACKGROUND")
                }
            }
        })
    }

    /**
     * Shared by enter_game and will_enter_game. The raw params string is recorded as role info and
     * passed to ComboLoginManager before the anti-indulgence and fatigue timers start, so the
     * timers start only after the entry has been recorded.
     */
    private fun enterGameSuccess(loginData: String?) {
        SDKInternalTracer.setGameRoleInfo(loginData)

        FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)

        ComboLoginManager.enterGameSuccess(loginData)

        AntiIndulgenceManager.instance.start()
        FatigueRemindManager.start(ComboApplication.getContext())
    }

    /**
     * Overrides that only call channelImpl, like this one, carry no logic of their own; their
     * behaviour is whatever the channel implementation does.
     */
    override fun antiAddictionIntervalTime(): Long {
        return channelImpl.antiAddictionIntervalTime()
    }

    override fun bindEmail(callback: IAccountModule.IResultCallback) {
        channelImpl.bindEmail(callback)
    }

    /**
     * Adapts the invoke callback into an IResultCallback and goes through bindEmail, so invoke and
     * typed callers reach the channel the same way.
     */
    @ComboInvoke(funcName = "bind_email")
    fun bindEmailForInvoke(@ComboParam callback: IInvokeCallback) {
        bindEmail(AccountModuleBindEmailForInvokeCallback(callback))
    }

    override fun bindMobile(callback: IAccountModule.IResultCallback) {
        channelImpl.bindMobile(callback)
    }

    @ComboInvoke(funcName = "bind_mobile")
    fun bindMobileForInvoke(@ComboParam callback: IInvokeCallback) {
        bindMobile(AccountModuleBindMobileForInvokeCallback(callback))
    }

    override fun bindRealName(callback: IAccountModule.IResultCallback) {
        channelImpl.bindRealName(callback)
    }

    @ComboInvoke(funcName = "bind_real_name")
    fun bindRealNameForInvoke(@ComboParam callback: IInvokeCallback) {
        bindRealName(AccountModuleBindRealNameForInvokeCallback(callback))
    }

    override fun canAutoLogin(): Boolean {
        return channelImpl.canAutoLogin()
    }

    /**
     * failedAction may be null; successAction may not.
     */
    override fun checkAndInitCloudSubChannel(
        successAction: () -> Unit,
        failedAction: (() -> Unit)?
    ) {
        channelImpl.checkAndInitCloudSubChannel(successAction, failedAction)
    }

    override fun checkAntiAddiction(callback: ICNChannelModule.IAntiAddictionCallback) {
        channelImpl.checkAntiAddiction(callback)
    }

    @ComboInvoke(funcName = "close_user_center")
    override fun closeUserCenter() {
        channelImpl.closeUserCenter()
    }

    override fun zennoRioLogin(callback: IAccountModule.ILoginCallback) {
        channelImpl.zennoRioLogin(callback)
    }

    override fun createRole() {
        channelImpl.createRole()
    }

    @ComboInvoke(funcName = "create_role")
    fun createRoleForInvoke(params: String?) {
        // The role data in params is handed to ComboLoginManager before the channel is told a role
        // was created.
        ComboLoginManager.resolveUserData(params)
        channelImpl.createRole()
    }

    override fun currentAid(): String? {
        return channelImpl.currentAid()
    }

    override fun currentCookieToken(resultCallback: (String?) -> Unit) {
        channelImpl.currentCookieToken(resultCallback)
    }

    override fun currentMid(): String? {
        return channelImpl.currentMid()
    }

    @ComboInvoke(funcName = "enter_game")
    fun enterGameForInvoke(
        params: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        // The caller's callback is answered with success before enterGameSuccess runs, so the
        // result reported does not depend on those steps. When the performance module is absent,
        // neither the start nor the end is recorded.
        ComboInternal.performanceModule()?.let { it.onActionStart("ENTER_GAME", "LOCAL") }
        callback.callbackSuccess("enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.let { it.onActionEnd("ENTER_GAME") }
    }

    @ComboInvoke(funcName = "exit")
    fun exitForInvoke(@ComboParam callback: IInvokeCallback) {
        // In cloud mode the cloud session is exited directly, without a confirm dialog. Success
        // with an empty message is reported even when cloudSubChannelImpl is null and exitCloud is
        // skipped, and ComboLoginManager is then told the game exited.
        if (ComboInternal.accountChannelInternal().isRunningCloud()) {
            (channelImpl as MDKCNModule).cloudSubChannelImpl?.exitCloud()
            callback.callbackSuccess("")
            ComboLoginManager.exitGameSuccess()
            return
        }
        val exitType = channelImpl.exitType()
        // For NO_IMPLEMENT or NOT_DIALOG this module shows its own confirm dialog with localized
        // strings; every other exit type goes to the channel's exitGame.
        if (exitType == IChannelModule.ExitType.EXIT_TYPE_NO_IMPLEMENT || exitType == IChannelModule.ExitType.EXIT_TYPE_NOT_DIALOG) {
            val title = PlatformTools.getString("combo_platform_ensure_exit")
            val btnLeft = PlatformTools.getString("combo_platform_cancel")
            val btnRight = PlatformTools.getString("combo_platform_ensure")
            CommonUIManager.showDefaultConfirm(title, btnLeft, btnRight, AccountModuleExitForInvokeExitAction(callback))
        } else {
            exitGame(AccountModuleExitForInvokeCallback(callback))
        }
    }

    override fun exitGame(callback: IAccountModule.IExitCallback) {
        channelImpl.exitGame(callback)
    }

    override fun exitType(): IChannelModule.ExitType {
        return channelImpl.exitType()
    }

    override fun extensionCreateOrderParams(): Map<String, Any>? {
        return channelImpl.extensionCreateOrderParams()
    }

    override fun gameReconnection() {
        channelImpl.gameReconnection()
    }

    /**
     * Account values come from the channel, while roleId, roleLevel and serverId below come from
     * SDKData game data.
     */
    override val accountId: String get() {
        return channelImpl.accountId
    }

    @ComboInvokeReturn(funcName = "get_account_name")
    override fun getAccountName(): String {
        return channelImpl.getAccountName()
    }

    override val accountType: String get() {
        return channelImpl.accountType
    }

    @ComboInvokeReturn(funcName = "get_asterisk_name")
    override fun getAsteriskAccountName(): String {
        return channelImpl.getAsteriskAccountName()
    }

    @ComboInvokeReturn(funcName = "get_bind_state")
    override fun getBindState(): String {
        return channelImpl.getBindState()
    }

    @ComboInvoke(funcName = "list_goods")
    fun getListGoodsForInvoke(
        @ComboParam(paramName = "auth_key") authKey: String?,
        @ComboParam(paramName = "auth_version") authKeyVersion: String?,
        @ComboParam currency: String?,
        @ComboParam(paramName = "goods_id_list") goodsIdList: String?,
        @ComboParam(paramName = "goods_type_list") goodsTypeList: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        // elapsedRealtime is monotonic, so the start time given to the callback adapter is not
        // affected by wall-clock changes.
        val startMills = SystemClock.elapsedRealtime()
        // Traced before anything else, so the call is recorded even if the fetch later fails.
        MDKTracker.traceGoodsPlatform(1)

        // All raw parameters are reported with the message "call function", null values included,
        // before the request is made.
        GoodsPlatH5Report.payModuleKibanaReport(
            "pay_get_goods", mapOf(
                "msg" to "call function",
                "auth_key" to authKey,
                "auth_version" to authKeyVersion,
                "currency" to currency,
                "goods_id_list" to goodsIdList,
                "goods_type_list" to goodsTypeList,
            )
        )

        // The adapter carries the caller's callback and startMills into GoodsPlatform's result.
        GoodsPlatform.fetchGoods(
            authKey, authKeyVersion, currency, goodsIdList, goodsTypeList, AccountModuleGetListGoodsForInvokeCallback(
                callback,
                startMills
            )
        )
    }

    override val loginData: IAccountModule.LoginData? get() {
        return channelImpl.loginData
    }

    override val passportAppId: String get() {
        return channelImpl.passportAppId
    }

    /**
     * Still served, through ComboLoginManager.fetchPriceTier with the whole params string.
     */
    @Deprecated("use GET_PRODUCT_LIST")
    @ComboInvoke(funcName = "get_price_tier")
    fun getPriceTierForInvoke(
        params: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        ComboLoginManager.fetchPriceTier(
            params,
            AccountModuleGetPriceTierForInvokeCallback(callback)
        )
    }

    @ComboInvoke(funcName = "get_product_list")
    fun getProductListForInvoke(
        @ComboParam currency: String?,
        @ComboParam data: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        // When PriceTierManager selects the V2 interface, the V2 request is made and the return
        // keeps the V1 path from also running. Each path uses its own callback adapter type.
        if (PriceTierManager.useV2Interface()) {
            PriceTierManager.fetchProductList(
                currency,
                data,
                AccountModuleGetProductListForInvokeCallback(callback)
            )
            return
        }

        ComboLoginManager.fetchProductList(
            currency,
            data,
            ProductListV1InvokeCallback(callback)
        )
    }

    /**
     * Returns the channel's map as is.
     */
    override fun getQrCodeRawData(): HashMap<String, Any> {
        return channelImpl.getQrCodeRawData()
    }

    /**
     * Read from SDKData game data rather than from the channel; set_server_id updates serverId
     * there.
     */
    override val roleId: String get() {
        return SDKData.instance.gameData.roleId
    }

    override val roleLevel: String get() {
        return SDKData.instance.gameData.roleLevel
    }

    override val serverId: String get() {
        return SDKData.instance.gameData.serverId
    }

    override fun guestBindPhone(callback: IAccountModule.IGuestBindCallback) {
        channelImpl.guestBindPhone(callback)
    }

    @ComboInvoke(funcName = "bind")
    fun guestBindPhoneForInvoke(@ComboParam callback: IInvokeCallback) {
        guestBindPhone(GuestBindPhoneInvokeCallback(callback))
    }

    @ComboInvokeReturn(funcName = "has_customer_service")
    override fun hasCustomerService(): Boolean {
        return channelImpl.hasCustomerService()
    }

    @ComboInvokeReturn(funcName = "has_forum")
    override fun hasForum(): Boolean {
        return channelImpl.hasForum()
    }

    @ComboInvokeReturn(funcName = "has_scan_func")
    override fun hasScanLogin(): Boolean {
        return channelImpl.hasScanLogin()
    }

    /**
     * Answered from the init data flag, not from the channel, unlike the other has_* queries.
     */
    @ComboInvokeReturn(funcName = "has_user_center")
    override fun hasUserCenter(): Boolean {
        return SDKData.instance.initData.enableUserCenter
    }

    /**
     * Anti-indulgence is initialised, then the invoke interceptor and the logout callback are
     * registered, and only then is the channel initialised with the same context.
     */
    override fun init(context: Application) {
        AntiIndulgenceManager.instance.init()

        ComboInternal.registerInvokeInterceptor(InitInvokeInterceptor(context))
        ComboLoginManager.setComboLogoutCallback(ComboLogoutCallbackImpl())
        channelImpl.init(context)
    }

    override fun invalidLoginState() {
        channelImpl.invalidLoginState()
    }

    @ComboInvokeReturn(funcName = "is_account_bind_mobile")
    override fun isAccountBindMobile(): Boolean {
        return channelImpl.isAccountBindMobile()
    }

    @ComboInvokeReturn(funcName = "is_account_real_name")
    override fun isAccountRealName(): Boolean {
        return channelImpl.isAccountRealName()
    }

    override fun isRunningCloud(): Boolean {
        return channelImpl.isRunningCloud()
    }

    override fun levelUp() {
        channelImpl.levelUp()
    }

    /**
     * Same order as create_role: resolve the data, then notify the notice module if present, then
     * the channel.
     */
    @ComboInvoke(funcName = "level_up")
    fun levelUpForInvoke(params: String?) {
        ComboLoginManager.resolveUserData(params)
        ComboInternal.noticeInternal()?.let { it.levelUp(params) }
        channelImpl.levelUp()
    }

    /**
     * Both tracker entries and the CN login lifecycle id, keyed by the device id, are set before
     * the channel login begins.
     */
    override fun login(callback: IAccountModule.ILoginCallback) {
        FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
        FrameworkTracker.log(FrameworkTracker.USER_CHANNEL_LOGIN)
        LifecycleIdHelper.initLoginLifecycleId(
            LifecycleIdHelper.AREA.CN,
            SDKInfo.deviceId()
        )
        channelImpl.login(callback)
    }

    @ComboInvoke(funcName = "login")
    fun loginForInvoke(
        @ComboParam callback: IInvokeCallback
    ) {
        // Only the start of the LOGIN action is marked in this method.
        ComboInternal.performanceModule()?.let { it.onActionStart("LOGIN", "UI") }
        login(LoginInvokeCallback(callback))
    }

    override fun logout(callback: IAccountModule.ILogoutCallback?) {
        // A wrapper is made only for a non-null callback; a null callback reaches the channel as
        // null.
        val inCallback = if (callback == null) null else LogoutWrapperCallback(callback)

        // For NOT_DIALOG or NO_IMPLEMENT this module asks for confirmation itself.
        // LogoutActionCallback receives both the original and the wrapped callback; every other
        // logout type passes the wrapped callback to the channel.
        if (channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NOT_DIALOG ||
            channelImpl.logoutType() == IChannelModule.LogoutType.LOGOUT_TYPE_NO_IMPLEMENT
        ) {
            val title = PlatformTools.getString("combo_account_ensure_logout")
            val btnLeft = PlatformTools.getString("combo_platform_cancel")
            val btnRight = PlatformTools.getString("combo_platform_ensure")
            CommonUIManager.showDefaultConfirm(
                title,
                btnLeft,
                btnRight,
                LogoutActionCallback(callback, inCallback)
            )
        } else {
            channelImpl.logout(inCallback)
        }
    }

    @ComboInvoke(funcName = "logout")
    fun logoutForInvoke(
        @ComboParam callback: IInvokeCallback
    ) {
        ComboInternal.performanceModule()?.let { it.onActionStart("LOGOUT", "UI") }
        logout(LogoutInvokeCallback(callback))
    }

    override fun logoutType(): IChannelModule.LogoutType {
        return channelImpl.logoutType()
    }

    /**
     * Goes straight to the channel with no dialog and without LogoutWrapperCallback, unlike
     * logout.
     */
    override fun logoutWithoutConfirm(callback: IAccountModule.ILogoutCallback) {
        channelImpl.logoutWithoutConfirm(callback)
    }

    @ComboInvoke(funcName = "logout_without_confirm")
    fun logoutWithoutConfirmForInvoke(
        @ComboParam callback: IInvokeCallback
    ) {
        logoutWithoutConfirm(LogoutWithoutConfirmInvokeCallback(callback))
    }

    override fun onGameEnter(userId: String, region: String) {
        // The game-lifecycle hooks are forwarded unchanged to the channel.
        channelImpl.onGameEnter(userId, region)
    }

    override fun onGameExit() {
        channelImpl.onGameExit()
    }

    override fun onGameInitStart() {
        channelImpl.onGameInitStart()
    }

    override fun onGameInitSuccess() {
        channelImpl.onGameInitSuccess()
    }

    override fun onGameReconnection() {
        channelImpl.onGameReconnection()
    }

    @ComboInvoke(funcName = "open_customer_service")
    override fun openCustomerService() {
        channelImpl.openCustomerService()
    }

    @ComboInvoke(funcName = "open_forum")
    override fun openForum() {
        channelImpl.openForum()
    }

    @ComboInvoke(funcName = "open_personal_info")
    override fun openPersonalInfo() {
        channelImpl.openPersonalInfo()
    }

    /**
     * params is non-null here, unlike most invoke parameters.
     */
    @ComboInvoke(funcName = "scan_code")
    override fun openScanCode(params: String) {
        channelImpl.openScanCode(params)
    }

    @ComboInvoke(funcName = "open_url_with_login_status")
    fun openUrlWithLoginStatusForInvoke(
        @ComboParam url: String,
        @ComboParam actionType: String
    ) {
        // Handled by CrossTokenWebHandler, not by the channel.
        CrossTokenWebHandler.openUrlWithLoginStatus(url, actionType)
    }

    override fun openUserCenter(callback: IAccountModule.IUserCenterCallback) {
        channelImpl.openUserCenter(callback)
    }

    @ComboInvoke(funcName = "open_user_center")
    fun openUserCenterForInvoke(@ComboParam callback: IInvokeCallback) {
        openUserCenter(OpenUserCenterInvokeCallback(callback))
    }

    /**
     * The typed pay takes foreignSerial and encodeOrder, which the invoke form below does not
     * accept; it only delegates.
     */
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
        channelImpl.pay(
            amount,
            gameProductId,
            productName,
            productDesc,
            expend,
            orderId,
            currency,
            foreignSerial,
            encodeOrder,
            goodsPlat,
            bizMeta,
            callback
        )
    }

    /**
     * Picks one of three routes in order, each ending the method: cloud pay, the pay platform, or
     * order creation through ComboLoginManager.
     */
    @ComboInvoke(funcName = "pay")
    fun payForInvoke(
        @ComboParam(paramName = "amount") amount: Int?,
        @ComboParam(paramName = "product_id") gameProductId: String?,
        @ComboParam(paramName = "currency") currency: String?,
        @ComboParam(paramName = "product_name") productName: String?,
        @ComboParam(paramName = "product_desc") productDesc: String?,
        @ComboParam(paramName = "expend") expend: String?,
        @ComboParam(paramName = "order_id") orderId: String?,
        @ComboParam(paramName = "notify_url") notifyUrl: String?,
        @ComboParam(paramName = "price_tier") priceTier: String?,
        @ComboParam(paramName = "goods_plat") goodsPlat: String?,
        @ComboParam(paramName = "biz_meta") bizMeta: String?,
        @ComboParam callback: IInvokeCallback
    ) {

        // The trace is recorded before the route is chosen, so every call is counted.
        MDKTracker.tracePay(0, 4)

        // The cloud route receives the caller's IInvokeCallback directly and gets no orderId. If
        // cloudSubChannelImpl is null, nothing is called and the method still returns.
        if (ComboInternal.accountChannelInternal().isRunningCloud()) {
            (channelImpl as MDKCNModule).cloudSubChannelImpl?.cloudPay(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }

        // Taken only when the pay platform module exists, reports use and channelId is 1. For
        // example, with channelId 2 and the platform in use, the call falls through to
        // createOrderId.
        ComboInternal.payPlatformInternal()?.let {
            if (it.didUsePayPlatform() && SDKInfo.channelId == 1) {
                it.startPay(
                    amount,
                    gameProductId,
                    currency,
                    productName,
                    productDesc,
                    expend,
                    orderId,
                    notifyUrl,
                    priceTier,
                    goodsPlat,
                    bizMeta,
                    callback
                )
                return
            }
        }

        // The order is created with the channel's extension parameters. PayInvokeCallback keeps
        // the product details, amount and caller callback for the order result; orderId and
        // notifyUrl go only to order creation.
        ComboLoginManager.createOrderId(
            amount,
            gameProductId,
            currency,
            productName,
            productDesc,
            orderId,
            notifyUrl,
            priceTier,
            expend,
            extensionCreateOrderParams(),
            goodsPlat,
            bizMeta,
            PayInvokeCallback(
                gameProductId, productName, productDesc, expend, currency,
                goodsPlat, bizMeta, amount, callback
            )
        )
    }

    /**
     * The init callback is resolved by whichever adapter the cloud sub-channel check calls.
     */
    override fun realInit(callback: IAccountModule.IAccountModuleInitCallback) {
        channelImpl.checkAndInitCloudSubChannel(
            successAction = RealInitSuccessCallback(callback),
            failedAction = RealInitFailedCallback(callback)
        )

        // Logged once checkAndInitCloudSubChannel returns, which need not mean either adapter has
        // run yet.
        ComboTracker.log(SDKInitEvent(1), "", "", "")
    }

    @ComboInvoke(funcName = "init")
    fun realInitForInvoke(
        @ComboParam callback: IInvokeCallback
    ) {
        // An abnormal check result stops init at once with code -115 and the check's own message.
        ComboInternal.performanceModule()?.let { it.onActionStart("COMBO_INIT", "NET") }

        val checkStatus = AbnormalCheck.getCheckResult()
        if (checkStatus.code != AbnormalCheck.AbnormalCode.NORMAL) {
            callback.callback(-115, checkStatus.msg)
            return
        }

        // With clientType 8 and a non-overseas config, init reports success without calling
        // realInit. With clientType 8 and an overseas config, it continues to realInit.
        if ((SDKInfo.clientType == 8) &&
            !(ConfigCenter.currentConfig().isOversea)) {
            callback.callbackSuccess("init success")
            return
        }

        realInit(RealInitInvokeCallback(callback))
        // Marked as ended right after realInit returns, not when its callback fires.
        ComboInternal.performanceModule()?.let { it.onActionEnd("COMBO_INIT") }
    }

    override fun registerAutoLoginLoadingListener(listener: IAccountModule.IAutoLoginLoadingListener?) {
        channelImpl.registerAutoLoginLoadingListener(listener)
    }

    override fun registerLoginStageListener(listener: IAccountModule.ILoginStageListener?) {
        channelImpl.registerLoginStageListener(listener)
    }

    override fun registerNotifyCallback(callback: IAccountModule.IMiHoYoSDKNotifyCallback) {
        channelImpl.registerNotifyCallback(callback)
    }

    override fun safeInit(callback: IAccountModule.IAccountModuleInitCallback) {
        channelImpl.safeInit(callback)
    }

    @ComboInvoke(funcName = "set_account")
    override fun setAccount(
        @ComboParam uid: String?,
        @ComboParam token: String?,
        @ComboParam account: String?
    ) {
        channelImpl.setAccount(uid, token, account)
    }

    /**
     * Like realInit, the environment is applied through the cloud sub-channel check, with env
     * captured in both adapters.
     */
    override fun setEnvironment(env: Int) {
        channelImpl.checkAndInitCloudSubChannel(
            successAction = SetEnvironmentSuccessCallback(env),
            failedAction = SetEnvironmentFailedCallback(env)
        )
    }

    override fun setLanguage(lang: String) {
        channelImpl.setLanguage(lang)
    }

    @ComboInvoke(funcName = "set_server_id")
    fun setServerIdForInvoke(params: String?) {
        // TextUtils.isEmpty is true for both null and "", so the non-null assertion cannot throw
        // and blank ids change nothing.
        if (!TextUtils.isEmpty(params)) {
            SDKData.instance.gameData.setServerId(params!!)
            ComboInternal.noticeInternal()?.let { it.setServerID(params) }
        }
    }

    /**
     * Unlike most overrides, the typed callback is wrapped in SwitchRoleCallback before it reaches
     * the channel.
     */
    override fun switchRole(callback: IAccountModule.ISwitchRoleCallback) {
        channelImpl.switchRole(SwitchRoleCallback(callback))
    }

    @ComboInvoke(funcName = "switch_role")
    fun switchRoleForInvoke(@ComboParam callback: IInvokeCallback) {
        ComboInternal.performanceModule()?.let { it.onActionStart("SWITCH_ROLE", "LOCAL") }
        switchRole(SwitchRoleInvokeCallback(callback))
    }

    override fun verifyEmail(callback: IAccountModule.IResultCallback) {
        channelImpl.verifyEmail(callback)
    }

    @ComboInvoke(funcName = "verify_email")
    fun verifyEmailForInvoke(@ComboParam callback: IInvokeCallback) {
        verifyEmail(VerifyEmailInvokeCallback(callback))
    }

    @ComboInvoke(funcName = "will_enter_game")
    fun willEnterGameForInvoke(
        params: String?,
        @ComboParam callback: IInvokeCallback
    ) {
        // Same steps as enter_game with different labels; a game that calls both runs
        // enterGameSuccess twice.
        ComboInternal.performanceModule()?.let { it.onActionStart("WILL_ENTER_GAME", "LOCAL") }
        callback.callbackSuccess("will_enter_game success")
        enterGameSuccess(params)
        ComboInternal.performanceModule()?.let { it.onActionEnd("WILL_ENTER_GAME") }
    }
}
