/*
 * Defines the contract for an account module. Each operation (init, login, logout, role events,
 * payment, guest binding) reports its result through a callback interface, and the current session
 * is read back through properties. NotifyEvent and InvokeName hold the string keys used to name
 * notifications and invocations. The companion object holds the numeric result codes.
 * ComboLoginResponseEntity wraps a channel login result and flattens itself into a map for callers
 * that take key/value data.
 */
package com.landaren.combo.interf

import org.json.JSONObject

interface IAccountModule : IComboModuleInterfaceRoot {

    /**
     * Session snapshot built from a login. Unlike ChannelLoginResponseEntity, isNewAccount here is
     * nullable, so code copying between the two must handle the missing case on this side.
     */
    data class LoginData(
        /**
         * combo: 用户渠道id
         */
        val comboId: Long,
        /**
         * combo: 当设备登录时创建openId，用于识别设备
         */
        val openId: String,
        /**
         * 登陆时服务器发放用户Token，用于用户登录校验
         */
        val token: String,
        /**
         * 是否需要开启心跳
         */
        val heartBeat: Boolean,
        /**
         * 是否为游客账号
         */
        val guest: Boolean,
        /**
         * 是否为新用户
         */
        val isNewAccount: Boolean?,
        /**
         * 账号类型
         */
        val accountType: Int,
        /**
         * 渠道Token，用于用户渠道登陆状态校验
         */
        val channelToken: String,
        /**
         * 用于与业务服务器校验登陆状态的Token
         */
        val data: String
    )

    /**
     * Event keys are matched by their string values, not their constant names.
     * NOTIFY_ANTI_INDULGENCE carries "anti_addiction". LOGOUT has the same value, "logout", as
     * InvokeName.LOGOUT, so which object is consulted decides how that string is read.
     */
    object NotifyEvent {

        const val ERROR = "error"//返回错误信息

        const val GUEST_BIND_UID = "guest_bind_uid"//返回游客账号的绑定 uid

        const val BIND_MOBILE_ACCOUNT =
            "bind_mobile_account"//绑定手机号码

        const val REAL_NAME_ACCOUNT = "real_name_account"//点击实名认证

        const val LOGOUT = "logout"//登出

        const val DOWNLOAD_STATE_CHANGE = "download_state_change"

        const val DOWNLOAD_OVER = "download_over"

        const val DOWNLOAD_ALL_PROGRESS = "download_all_progress"

        const val NOTIFY_ANTI_INDULGENCE = "anti_addiction"
        const val NOTIFY_FATIGUE_REMINDER = "fatigue_reminder"

        //公告页红点提示
        const val NOTIFY_RED_POINT = "info_red_point"

    }

    /**
     * Each value is the lowercase form of its constant's name, such as ENTER_GAME to "enter_game".
     * Renaming a constant without changing its value keeps the wire name unchanged.
     */
    object InvokeName {

        const val INIT = "init"

        const val LOGIN = "login"

        const val LOGOUT = "logout"

        const val LOGOUT_WITHOUT_CONFIRM = "logout_without_confirm"

        const val ENTER_GAME = "enter_game"

        const val GET_ASTERISK_NAME = "get_asterisk_name"

        const val GET_ACCOUNT_NAME = "get_account_name"

        const val GET_BIND_STATE = "get_bind_state"

        const val IS_ACCOUNT_REAL_NAME = "is_account_real_name"

        const val IS_ACCOUNT_BIND_MOBILE = "is_account_bind_mobile"

        const val SWITCH_ROLE = "switch_role"

        const val VERIFY_EMAIL = "verify_email"

        const val PAY = "pay"

        const val CREATE_ROLE = "create_role"

        const val LEVEL_UP = "level_up"

        const val HAS_USER_CENTER = "has_user_center"

        const val HAS_FORUM = "has_forum"

        const val OPEN_FORUM = "open_forum"

        const val OPEN_USER_CENTER = "open_user_center"

        const val EXIT = "exit"

        const val CLOSE_USER_CENTER = "close_user_center"

        const val SET_PRODUCTS = "set_products"

        const val GET_PRODUCT_LIST = "get_product_list"

        const val GET_PRICE_TIER = "get_price_tier"

        const val HAS_SCAN_FUNC = "has_scan_func"

        const val SCAN_CODE = "scan_code"

        const val OPEN_CUSTOMER_SERVICE = "open_customer_service"

        const val HAS_CUSTOMER_SERVICE = "has_customer_service"

        const val SET_ACCOUNT = "set_account"

        const val SET_SERVER_ID = "set_server_id"

        const val BIND = "bind"

        const val BIND_REAL_NAME = "bind_real_name"

        const val BIND_EMAIL = "bind_email"

        const val BIND_MOBILE = "bind_mobile"

        const val OPEN_PERSONAL_INFO = "open_personal_info"

        const val WILL_ENTER_GAME = "will_enter_game"

        const val SHOW_PROMOTIONAL_MESSAGE = "show_promotional_message"

    }

    /**
     * The outcome is delivered only through the callback; the method returns nothing to check.
     */
    fun realInit(callback: IAccountModuleInitCallback)

    /**
     * The outcome arrives on exactly one of ILoginCallback's three methods: success, failure or
     * cancel.
     */
    fun login(callback: ILoginCallback)

    /**
     * 云游戏登陆
     * @param callback
     */
    fun zennoRioLogin(callback: ILoginCallback)

    /**
     * 无需确认弹窗，直接进行登出
     */
    fun logoutWithoutConfirm(callback: ILogoutCallback)

    /**
     * The callback here is nullable, unlike in logoutWithoutConfirm, so implementations must cope
     * with a caller that does not want the result.
     */
    fun logout(callback: ILogoutCallback?)

    fun setAccount(accountId: String?, accountType: String?, passportAppId: String?)

    fun createRole()

    fun levelUp()

    fun switchRole(callback: ISwitchRoleCallback)

    fun exitGame(callback: IExitCallback)

    /**
     * Every order field is nullable, including amount. The result arrives through IPayCallback as
     * success, failure, cancel or unknown.
     */
    fun pay(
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
        callback: IPayCallback
    )

    fun guestBindPhone(callback: IGuestBindCallback)

    /**
     * This is the only nullable session property; the account, server and role values below are
     * non-null strings.
     */
    val loginData: LoginData?

    val passportAppId: String

    val accountId: String

    val accountType: String

    val serverId: String

    val roleLevel: String

    val roleId: String

    /**
     * SDK初始化回调
     */
    interface IAccountModuleInitCallback : INormalCallback

    /**
     * SDK登录回调
     */
    interface ILoginCallback {

        /**
         * The uuid is passed separately, although entity.channel.uuid also carries one.
         */
        fun onSuccess(uuid: String, entity: ComboLoginResponseEntity)

        /**
         * @param code SDK暂未提供错误码规则
         * @param ex
         */
        fun onFailed(code: Int, ex: Exception)

        /**
         * Cancellation has its own method, so a cancelled login is not reported as a failure with
         * a code.
         */
        fun onCancel()
    }

    interface ISwitchRoleCallback : INormalCallback

    /**
     * 渠道登陆返回参数类
     */
    data class ChannelLoginResponseEntity(
        val channelToken: String?,
        val uuid: String,
        val isGuest: Boolean,
        val isNewAccount: Boolean
    )

    /**
     * combo登陆返回参数类
     *
     * @property channel 渠道登陆参数
     * @property openId 用于识别设备
     * @property comboToken 业务服务器登陆Token
     * @property appId 游戏业务Id
     * @property accountType 账号类型
     */
    data class ComboLoginResponseEntity(
        val channel: ChannelLoginResponseEntity,
        val openId: String,
        val comboToken: String,
        val deviceId: String,
        val channelId: Int,
        val appId: Int,
        val accountType: Int,
        val extensionParams: JSONObject
    ) {
        /**
         * Builds a mutable map with eight fixed keys, then copies in every key of extensionParams.
         * Copying runs last, so an extension key with the same name replaces a fixed one. For
         * example, extensions {"guest": "x", "region": "eu"} give nine entries, with guest set to
         * "x".
         */
        fun toResponseMap(): HashMap<String, Any?> {
            return hashMapOf<String, Any?>(
                "app_id" to appId,
                "channel_id" to channelId,
                "account_type" to accountType,
                "open_id" to openId,
                "combo_token" to comboToken,
                "device_id" to deviceId,
                "guest" to channel.isGuest,
                "is_new_register" to channel.isNewAccount
            ).apply {
                // The keys come from extensionParams itself, so each lookup finds its key. A JSON
                // null is copied as the org.json NULL marker, not as a Kotlin null.
                extensionParams.keys().forEach { key -> this[key] = extensionParams[key] }
            }
        }
    }

    /**
     * Adds a cancel path, for when the user declines the logout.
     */
    interface ILogoutCallback : INormalCallback {
        fun onCancel()
    }

    interface IExitCallback : INormalCallback

    /**
     * SDK游戏支付回调
     */
    interface IPayCallback {
        /**
         * @param partnerOrderNo
         * @param orderNo        #string 订单号
         * @param extInfo        #object 扩展参数、字段
         */
        fun onSuccess(
            partnerOrderNo: String,
            orderNo: String?,
            extInfo: Map<String, Any?>
        )

        /**
         * @param code SDK暂未提供错误码规则
         * @param ex
         */
        fun onFailure(code: Int, ex: Exception)

        /**
         * The order number is nullable, so a cancel can be reported before any order exists.
         */
        fun onCancel(partnerOrderNo: String?)

        /**
         * 支付结果未知
         * @param partnerOrderNo 订单号
         */
        fun onUnknown(partnerOrderNo: String?)
    }

    /**
     * Result type for guestBindPhone.
     */
    interface IGuestBindCallback : INormalCallback

    /** Told when the channel's automatic login shows or hides its loading state. */
    interface IAutoLoginLoadingListener

    /** Told of the stages of the channel's login flow. */
    interface ILoginStageListener

    /**
     * The result is a nullable string; its format is left to the invocation that uses the
     * callback.
     */
    interface IResultCallback {
        fun onResult(result: String?)
    }

    /** Result of the user centre: closed, account switched, or failed with a code. */
    interface IUserCenterCallback {
        /**
         * The code is nullable, so outcomes without a code (such as closing) can pass null while a
         * failure supplies one.
         */
        fun onResult(type: String, code: Int?, msg: String)
    }

    interface IMiHoYoSDKNotifyCallback {
        /** SDK绑定UID的信息回调
         * uid用户，拓展信息
         */
        fun onBindUserCenterNotify(uid: String?, gameBiz: String?, phone: String?)

        /** SDK绑定手机的信息回调
         */
        fun onBindPhoneNotify(phone: String?)

        /** SDK绑定实名信息的信息回调
         */
        fun onRealNameNotify(realInfo: String?)

        /**
         * 账号后台切换，需要重新初始化SDK 和 登陆信息
         */
        fun onAccountSwitch()

        /**
         * 打开绑定列表
         */
        fun onOpenBind()
    }

    /**
     * Login through launch codes step down by one from LOGIN_BASE, from -101 to -120; for example,
     * EXIT_CANCEL is LOGIN_BASE - 12 = -112. The three promotional-message codes (0, 1, -1) sit
     * outside that range, so the two groups never collide.
     */
    companion object {
        /**
         * Base of the range and not itself used as a code here. A new code below -120 continues
         * the sequence.
         */
        const val LOGIN_BASE = -100

        //登录失败
        const val LOGIN_FAILED = -101

        //登录取消
        const val LOGIN_CANCEL = -102

        //登录异常
        const val LOGIN_ERROR = -103

        //登出失败
        const val LOGOUT_FAILED = -104

        //登出取消
        const val LOGOUT_CANCEL = -105

        //登出错误
        const val LOGOUT_ERROR = -106

        //支付失败
        const val PAY_FAILED = -107

        //支付取消
        const val PAY_CANCEL = -108

        //支付异常
        const val PAY_ERROR = -109

        //退出失败
        const val EXIT_FAILED = -110

        //退出弹窗错误
        const val EXIT_NO_DIALOG = -111

        //退出取消
        const val EXIT_CANCEL = -112

        //退出错误
        const val EXIT_ERROR = -113

        //初始化失败
        const val INIT_FAILED = -114

        //初始化错误
        const val INIT_ERROR = -115

        //支付结果未知
        const val PAY_UNKONWEN = -116

        //获取价格档位失败
        const val PAY_PRICE_TIER_FAILED = -117

        //获取商品列表失败
        const val PAY_GET_PRODUCT_LIST_FAILED = -118

        //设置商品列表失败
        const val PAY_SET_PRODUCTS_FAILED = -119

        //启动支付接口
        const val PAY_LAUNCH = -120

        //GooglePlay支持代码：进入商店处理营销消息
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NAVIGATE_TO_STORE = 0

        //GooglePlay支持代码：无需进行任何操作
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_NO_ACTION_NEEDED = 1

        //GooglePlay支持代码：处理营销消息时出错
        const val PAY_SHOW_PROMOTIONAL_MESSAGE_FAILED = -1
    }
}
