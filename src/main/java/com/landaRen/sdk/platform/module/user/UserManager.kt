/*
 * Opens the SDK's account pages (forgotten password, user center and personal info), either
 * through the passport platform when MDKInternal reports it open or as web pages built from
 * MdkDomain templates. The personal-info path first gets cookie credentials with getCookieToken,
 * then blanks stale account cookies with resetCookies and writes the new ones with syncCookies
 * before the page opens. Every method first asks m__m whether its numbered slot is redirected and,
 * if so, passes its arguments to invocationDispatch and returns without running its own body. The
 * state these methods share is the current account from MDKAccountManager and the WebView
 * CookieManager, and user-center results that end the session go through userCenterClearAccount.
 */
package com.landaRen.sdk.platform.module.user

import android.webkit.CookieManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.module.user.PersonalInfoViewUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GetCookieTokenEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaren.platform.account.sdk.callback.ILoginFindPasswordCallback
import com.landaren.platform.account.sdk.constant.TokenType
import com.landaren.platform.account.sdk.usercenter.IUserCenterCallback
import com.landaren.platform.account.sdk.usercenter.UserCenterCallbackType

object UserManager {

    /**
     * While this is null every method runs its own body; when set, isRedirect decides per slot.
     * Slots 0 to 8 each belong to exactly one method, and the static entry points pass null as the
     * receiver while the private and internal ones pass this.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmField
    val UNI_WEBVIEW = "uniwebview"
    /**
     * Set as the Domain attribute on every cookie that syncCookies writes, so the credentials go
     * to hosts under that domain and not only to the page URL's own host.
     */
    const val COOKIE_DOMAIN = "cookie-host.example"
    /**
     * Cookie lifetime in seconds: 60*60*24*30 = 2,592,000, which is 30 days, written as Max-Age.
     */
    const val COOKIE_DEFAULT_AGE = 60 * 60 * 24 * 30


    /**
     * 进入忘记密码
     */
    @JvmStatic
    fun openForgetPassword() {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(4, null, emptyArray<Any?>())
            return
        }
        // With passport open, the password reset runs in the passport UI on the current activity;
        // otherwise LoginManager shows the web forgot-password page.
        if (MDKInternal.isOpenPassport()) {
            MDKInternal.passportPlatform()?.loginFindPassword(
                ComboApplication.getCurrentActivity(),
                object : ILoginFindPasswordCallback {
                    // Closing the flow without finishing it does nothing.
                    override fun onClosed() {
                    }

                    // After a successful reset the toast is shown first, and then the returned
                    // account name is used to log in again through LoginManager, so the SDK
                    // session follows the new password.
                    override fun onSuccess(account: String?) {
                        ReplaceableUIManager.showToast(
                            MDKTools.getString("change_password_success"),
                            "positive"
                        )
                        LoginManager.getInstance()
                            .accountLoginWithUsername(account)  // 使用该账号重新登录mdk
                    }

                })
        } else {
            LoginManager.getInstance().showWeb(MdkDomain.webForgetPwd)
        }
    }

    /**
     * Builds the web user center URL from MdkDomain.webUserCenter and loads it in WebManager;
     * openUserCenter uses this for every route except the passport experiment group.
     */
    private fun openOldUserCenter() {
        m__m?.isRedirect(1)?.takeIf { it }?.let {
            m__m?.invocationDispatch(1, this, emptyArray<Any?>())
            return
        }
        // The defaults are empty strings, so type 3 accounts still fill the token and uid format
        // slots, but with empty text in place of their credentials.
        var token: String? = ""
        var uid: String? = ""
        // 类型为3的账号不传token和uid
        if (MDKAccountManager.getCurrentAccount()?.type != 3) {
            token = MDKAccountManager.getCurrentAccount()?.token
            uid = MDKAccountManager.getCurrentAccount()?.uid
        }
        // The template's format slots are filled in this order: passport app id, token, uid, combo
        // id, game key. The plat parameter is appended before formatting, so that text passes
        // through String.format too.
        var url = MdkDomain.webUserCenter

        // 如果是taptap SDK 账号 则添加plat 参数，
        if (MDKAccountManager.getCurrentAccount()?.type == 4) {
            url += "&plat=taptap"
        }
        WebManager.getInstance().run {
            val webUrl = String.format(
                url,
                ConfigCenter.currentConfig().passportAppId,
                token,
                uid,
                MDKConfig.getInstance().gameConfig.comboId,
                MDKConfig.getInstance().gameConfig.gameKey,
            )
            // Loads the filled URL under the localized user center title; the two nulls and the 2
            // are passed to WebManager.load as they are.
            load(
                webUrl,
                null,
                null,
                2,
                MDKTools.getString("user_center")
            )
        }
    }


    /**
     * 进入个人信息
     */
    @JvmStatic
    fun openPersonalInfo() {

        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(5, null, emptyArray<Any?>())
            return
        }

        // Reports the call stage; the failure branches in getCookieToken and the success branch
        // below report the failed or succeed stage under the same event name.
        MDKKibanaReport.report(
            type = "web",
            event = "open_personal_info",
            extra = mapOf(Pair("stage", "call"))
        )

        // On success the URL is built from SDKInfo fields, the game config region (empty when
        // absent) and the code from getCookieToken as the last format argument, which is 1 for
        // type 3 accounts and 0 for others. Cookies are reset and rewritten only when they are
        // non-null, which leaves out type 3 accounts. On failure PersonalInfoViewUtils.onClose is
        // called instead.
        getCookieToken(success = { code, cookies ->
            val config = SDKInfo
            val channelId = config.channelId
            val language = config.callerInfo.language
            val gameBiz = config.gameBiz()
            val game = config.game()
            val region = MDKConfig.getInstance().gameConfig?.region ?: ""
            val clientType = PlatformTools.clientTypeStr(config.clientType)
            var url = String.format(
                MdkDomain.webPersonalInfo,
                language,
                gameBiz,
                game,
                region,
                clientType,
                channelId,
                code
            )
            // cookie同步前先重置已存在的cookie
            if (cookies != null) {
                // The order matters: resetCookies blanks any account cookie keys already set for
                // this URL, then syncCookies writes the new values, so keys from the other login
                // path (plain names against _v2 names) do not linger.
                resetCookies(url)
                syncCookies(url, cookies)
            }
            PersonalInfoViewUtils.open(url)
            MDKKibanaReport.report(
                type = "web",
                event = "open_personal_info",
                extra = mapOf(Pair("stage", "succeed"), Pair("url", url))
            )
        }, fail = {
            PersonalInfoViewUtils.onClose()
        })
    }

    /**
     * 获取cookie token
     * @param success:[code_type][cookies] 类型为3的账号回调 1 且 cookies 为 null，其余成功回调 0 和要同步的 cookies
     * @param fail 失败回调
     */
    private fun getCookieToken(
        success: ((code_type: Int, cookies: List<String>?) -> Unit)?,
        fail: (() -> Unit)?
    ) {
        m__m?.isRedirect(7)?.takeIf { it }?.let {
            m__m?.invocationDispatch(7, this, arrayOf(success, fail))
            return
        }

        // With no current account the request ends at once: a failure toast, a failed report with
        // reason "no account", and the fail callback.
        val account = MDKAccountManager.getCurrentAccount() ?: run {
            ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
            MDKKibanaReport.report(
                type = "web",
                event = "open_personal_info",
                extra = mapOf(Pair("stage", "failed"), Pair("reason", "no account"))
            )
            fail?.invoke()
            return
        }
        // 类型为3的账号不同步cookie
        if (account.type == 3) {
            success?.invoke(1, null)
        } else {
            // The cookie token has two sources. The passport platform exchanges the account's
            // token, tagged as an stoken, for a cookie token; otherwise AccountService fetches one
            // over HTTP. The two paths produce differently named cookies, _v2 suffixed against
            // plain.
            if (MDKInternal.isOpenPassport()) { // 如果已接入Passport则通过passport获取获取cookie token，否则自己使用http获取
                val passport = MDKInternal.passportPlatform()

                // mid falls back to an empty string when the account has none.
                passport?.exchangeToken(
                    TokenType.TOKEN_TYPE_COOKIE_TOKEN.type,
                    account.mid ?: "",
                    account.token,
                    TokenType.TOKEN_TYPE_STOKEN.type,
                    object : IExchangeTokenCallback {
                        // Builds the _v2 cookie triple from the returned account: account id, mid
                        // and cookie token.
                        override fun onSuccess(pAccount: Account?) {
                            success?.invoke(
                                0, listOf(
                                    "account_id_v2=${pAccount?.aid}",
                                    "account_mid_v2=${pAccount?.mid}",
                                    "cookie_token_v2=${pAccount?.tokenStr}"
                                )
                            )

                        }

                        // A failure reports the passport error code and message, shows the same
                        // failure toast as the no-account case, and calls fail.
                        override fun onFailed(errorCode: Int, errorMsg: String) {
                            // 失败
                            MDKKibanaReport.report(
                                type = "web",
                                event = "open_personal_info",
                                code = -1,
                                extra = mapOf(
                                    Pair("stage", "failed"),
                                    Pair("reason", "exchange token"),
                                    Pair("code", errorCode),
                                    Pair("msg", errorMsg)
                                )
                            )
                            ReplaceableUIManager.showToast(PlatformTools.getString("list_token_request_fail"))
                            fail?.invoke()
                        }
                    })
            } else {
                // toLongOrNull turns a uid that is not a plain number into null instead of
                // throwing.
                AccountService.getCookieToken(
                    uid = account.uid.toLongOrNull(), token = account.token
                ).subscribe(object : ProgressSubscriber<GetCookieTokenEntity>() {

                    // super.onError runs first, so ProgressSubscriber's own error handling stays
                    // in place; then the failure is reported with the exception message and fail
                    // is called.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        MDKKibanaReport.report(
                            type = "web",
                            event = "open_personal_info",
                            code = -1,
                            extra = mapOf(
                                Pair("stage", "failed"),
                                Pair("reason", "exchange token"),
                                Pair("msg", e?.message)
                            )
                        )
                        fail?.invoke()
                    }

                    // Gives ProgressSubscriber the same failure text that the other paths use.
                    override fun getAPIExceptionShow(): String {
                        return PlatformTools.getString("list_token_request_fail")
                    }

                    override fun call(t: GetCookieTokenEntity?) {
                        val uid = t?.uid
                        val cookieToken = t?.cookieToken
                        // Both uid and cookie token must be present. A response that lacks either
                        // is treated as a failure, with a toast and fail, and never yields a
                        // partial cookie list.
                        if (cookieToken != null && uid != null) {
                            success?.invoke(
                                0,
                                listOf(
                                    "account_id=$uid",
                                    "cookie_token=$cookieToken",
                                )
                            )
                        } else {
                            ReplaceableUIManager.showToast(
                                PlatformTools.getString(
                                    "list_token_request_fail"
                                )
                            )
                            fail?.invoke()
                        }
                    }
                })
            }
        }
    }

    /**
     * Blanks only those account cookie keys that CookieManager already holds for url, writing each
     * key with an empty value through syncCookies. An empty url, or no cookies for it, leaves
     * everything untouched.
     */
    internal fun resetCookies(url: String) {
        m__m?.isRedirect(6)?.takeIf { it }?.let {
            m__m?.invocationDispatch(6, this, arrayOf(url))
            return
        }

        if (url.isNotEmpty()) {
            listOf(
                "account_id=",
                "cookie_token=",
                "account_id_v2=",
                "account_mid_v2=",
                "cookie_token_v2=",
            ).let { keys ->
                // 只重置存在的cookie
                CookieManager.getInstance().getCookie(url)?.let { cookie ->
                    val exists = arrayListOf<String>()
                    // A key is matched as a substring that includes its "=". For example, a cookie
                    // string "account_id_v2=5; cookie_token_v2=x" matches account_id_v2= and
                    // cookie_token_v2= only, because account_id= is not a substring of
                    // account_id_v2=. The matched keys are then written as "account_id_v2=" and
                    // "cookie_token_v2=".
                    keys.forEach {
                        if (cookie.contains(it)) {
                            exists.add(it)
                        }
                    }
                    // This is called even when no key matched; syncCookies then only enables
                    // cookies and flushes.
                    syncCookies(url, exists)
                }
            }

        }
    }

    /**
     * Writes each "name=value" entry for url with a root path, the shared domain and a 30-day
     * Max-Age. For example, "account_id=7" becomes "account_id=7; Path=/; Domain=<COOKIE_DOMAIN>;
     * Max-Age=2592000".
     */
    internal fun syncCookies(url: String, cookies: List<String>) {

        m__m?.isRedirect(8)?.takeIf { it }?.let {
            m__m?.invocationDispatch(8, this, arrayOf(url, cookies))
            return
        }

        val cookieManager = CookieManager.getInstance()
        // Cookie acceptance is switched on before any write, whatever setting it had before.
        cookieManager.setAcceptCookie(true)
        //设置跨域cookie
        cookies.forEach {
            cookieManager.setCookie(
                url,
                "$it; Path=/; Domain=${COOKIE_DOMAIN}; Max-Age=${COOKIE_DEFAULT_AGE}"
            )
        }
        // flush writes the in-memory cookies to persistent storage, so they are kept even if the
        // app is killed right after.
        cookieManager.flush()
    }

    /**
     * 用户中心
     */
    @JvmStatic
    fun openUserCenter() {
        // The guards run in this order: redirect, then a missing activity (only logged), then no
        // logged-in account (a login-first toast).
        if (m__m?.isRedirect(0)?.takeIf { it } == true) {
            m__m?.invocationDispatch(0, null, emptyArray())
            return
        }
        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("please init first")
            return
        }
        if (MDKAccountManager.getCurrentAccount() == null) {
            ReplaceableUIManager.showToast(MDKTools.getString("login_first"))
            return
        }

        // 类型为3的账号使用旧版用户中心
        if (MDKAccountManager.getCurrentAccount()?.type == 3 && MDKInternal.isOpenPassport()) {
            openOldUserCenter()
            return
        }

        // Routing: passport open with ABTest true goes to the passport user center. Passport open
        // with ABTest false, passport closed, or a type 3 account with passport open all go to the
        // old web user center. So a type 3 account never reaches the passport page.
        if (MDKInternal.isOpenPassport()) {
            if (UserCenter.ABTest) { // 实验组
                openUserCenterFromPassport()
            } else {  // 对照组
                openOldUserCenter()
            }
        } else {
            openOldUserCenter()
        }
    }

    /**
     * 使用passport跳转拉用户中心
     */
    private fun openUserCenterFromPassport() {
        m__m?.isRedirect(2)?.takeIf { it }?.let {
            m__m?.invocationDispatch(2, this, emptyArray<Any?>())
            return
        }
        // The passport user center opens on the configured activity, with the SDKInfo app id
        // passed as text, and its results come back through onResult.
        MDKInternal.passportPlatform()?.let { passportPlatform ->
            passportPlatform.openUserCenter(
                MDKConfig.getInstance().activity,
                object : IUserCenterCallback {
                    override fun onResult(
                        type: UserCenterCallbackType,
                        code: Int?,
                        msg: String
                    ) {
                        // SWITCH_ACCOUNT and UNREGISTER both end the SDK session through
                        // userCenterClearAccount; USER_CLOSE does nothing.
                        when (type) {
                            UserCenterCallbackType.SWITCH_ACCOUNT -> {
                                userCenterClearAccount()
                            }
                            UserCenterCallbackType.USER_CLOSE -> {
                            }
                            // The toast shows the platform message, unless that message is empty
                            // and a code exists; then PassportBridge.toastMessage maps the code to
                            // the text.
                            UserCenterCallbackType.FAILED -> {
                                ReplaceableUIManager.showToast(
                                    if (msg.isEmpty() && code != null) {
                                        PassportBridge.toastMessage(code, msg)
                                    } else msg,
                                    "positive"
                                )
                            }
                            // The message is chosen the same way as for FAILED, then handed to
                            // TokenInvalidAction together with the configured activity.
                            UserCenterCallbackType.ACCOUNT_INVALID -> {
                                var showMsg = if (msg.isEmpty() && code != null) {
                                    PassportBridge.toastMessage(
                                        code,
                                        msg
                                    )
                                } else msg
                                TokenInvalidAction.invoke(
                                    MDKConfig.getInstance().activity,
                                    showMsg,
                                    null
                                )
                            }
                            UserCenterCallbackType.UNREGISTER -> {
                                // 注销账号
                                userCenterClearAccount()
                            }
                            // After a password change, the LToken and the cookie token are both
                            // refreshed with null callbacks, so the outcome of those refreshes is
                            // not observed here.
                            UserCenterCallbackType.CHANGE_PWD -> {
                                // 重置账号密码
                                ReplaceableUIManager.showToast(
                                    MDKTools.getString("change_password_success"),
                                    "positive"
                                )
                                passportPlatform.refreshLToken(null)
                                passportPlatform.refreshCookieToken(null)
                            }
                        }
                    }

                },
                SDKInfo.envInfo.appId.toString()
            )
        }
    }

    /**
     * Marks the SDK as logged out first and only then tells every registered LoginManager notify
     * callback that the account switched, so listeners already see the cleared login status.
     */
    internal fun userCenterClearAccount() {
        m__m?.isRedirect(3)?.takeIf { it }?.let {
            m__m?.invocationDispatch(3, this, emptyArray<Any?>())
            return
        }
        MDKAccountManager.setLoginStatus(false)
        LoginManager.getInstance().notifyCallbacks.forEach {
            it.onAccountSwitch()
        }
    }
}
