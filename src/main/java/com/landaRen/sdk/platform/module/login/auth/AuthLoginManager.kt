/*
 * Decides whether the authorization-login entry and view are offered, opens that view, and runs
 * the authorization round trip with the external bbs app. openMYSAuth first registers one local
 * broadcast receiver. It then starts authorization either through the passport platform or through
 * a direct deep link. About 200 ms after the result broadcast arrives, the passport or direct
 * handler processes it on the main thread. Shared state is the current receiver, which each launch
 * replaces and stopMYSAuthReceiver drops, plus two flags that send each visibility report once per
 * process.
 */
package com.landaRen.sdk.platform.module.login.auth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ApkUtils
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.support.base.KibanaDataReport
import com.landaren.combo.utils.APKHelper
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.ILoginCallback

/**
 * @Description: 平台统一管理授权登录处理逻辑
 *
 */
public object AuthLoginManager {

    /**
     * 允许显示米游社授权入口 / 授权界面的 subChannelId
     *
     */
    private val showMYSEntryChannelSet = setOf(1, 2)
    /**
     * Narrower than the entry set: subChannelId 1 passes the entry check but fails the view check,
     * and only 2 passes both.
     */
    private val showMYSViewChannelSet = setOf(2)

    /**
     * The local receiver filters on this action, so the result must be broadcast through
     * LocalBroadcastManager with it, carrying result_code, ticket and nick_name extras.
     */
    val AUTH_BROADCAST_ACTION = "mdk.auth.broadcast.action"

    var needBack: Boolean = false

    /**
     * Holds at most one receiver, because startMYSAuthReceiver unregisters the previous one before
     * storing a new one.
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * 展示授权登录tab具体原因
     *
     */
    internal enum class FailType(val value: Int) {
        /**
         * 展示 授权登录
         */
        Succeed(0),

        /**
         * bbsAuthKey为空
         */
        AuthKey(-1),

        /**
         * 申请未通过的channel
         */
        ChannelId(-2),

        /**
         * 服务器配置接口返回值为不显示
         */
        ServerConfig(-3),

        /**
         * 米游社未安装或版本过低
         */
        MYSSupport(-4),

        /**
         * 已有登录账号
         */
        AlreadyLogin(-5)
    }

    /**
     * Set after the first report, so later calls still run the checks but send no further report.
     */
    private var showEntryReported = false
    private var showViewReported = false
    /**
     * 入口是否有auth_login入口
     */
    @JvmStatic
    public fun hasAuthLoginEntry(): Boolean {
        // The checks run in order and the first failing one sets the type, so only one reason is
        // reported even when several apply.
        var failType = FailType.Succeed
        var failParam = ""

        val bbsAuthKey = MDKConfig.getInstance().gameConfig?.bbsAuthKey
        // Only a key that is present but empty fails here; a null gameConfig or null key falls
        // through to the channel check.
        if (bbsAuthKey != null && bbsAuthKey.isEmpty()) {
            failType = FailType.AuthKey
        } else if (SDKInfo.subChannelId() !in showMYSEntryChannelSet) {
            // subChannelId校验
            failType = FailType.ChannelId
            // Example: subChannelId 3 gives code -2 with msg "3" in the report, and the method
            // returns false.
            failParam = SDKInfo.subChannelId().toString()
        } else if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
            // 没有服务器配置
            failType = FailType.ServerConfig
        }

        if (!showEntryReported) {
            MDKKibanaReport.report(
                "mys_auth", "is_show_entry", 0,
                null, hashMapOf("code" to failType.value, "msg" to failParam)
            )
            showEntryReported = true
        }

        // True only when no check changed the type, that is when code 0 was reported.
        return failType == FailType.Succeed
    }

    /**
     * 米游社登录入口
     *
     */
    @JvmStatic
    public fun openAuthLoginView() {
        // The "model" extra names the module SdkActivity should host; closeLoginView later
        // recognizes this screen by its baseModel being an AuthLoginActivity.
        val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.login.auth.AuthLoginActivity")
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    private fun closeLoginView(activity: Activity) {
        // Finishes the activity only when it is the SdkActivity hosting AuthLoginActivity, while
        // the general login UI is closed in every case.
        if (
            activity is SdkActivity &&
            activity.baseModel is AuthLoginActivity
        ) {
            activity.finish()
        }
        LoginManager.getInstance().closeLoginUI()
    }
    /**
     * 是否有米游社登录界面
     *
     */
    @JvmStatic
    public fun hasAuthLoginView(): Boolean {
        var failType = FailType.Succeed
        var failParam = ""

        // An existing account takes precedence over every other reason, so once an account is
        // found the view is not offered even if all other checks would pass.
        if (MDKAccountManager.getFirstAccount(true) != null) {
            failType = FailType.AlreadyLogin
        }  else if (MDKConfig.getInstance().gameConfig?.bbsAuthKey?.isEmpty() == true) {
            failType = FailType.AuthKey
        } else if (SDKInfo.subChannelId() !in showMYSViewChannelSet) {
            failType = FailType.ChannelId
            failParam = SDKInfo.subChannelId().toString()
        } else if (!MDKConfig.getInstance().initConfig.isAuthLoginEnable) {
            // 没有服务器配置
            failType = FailType.ServerConfig
        } else if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
            // 找不到米游社或米游社版本过低
            failType = FailType.MYSSupport
            // 给平台打点的数据
            failParam = APKHelper.getCachedMYSVersion()
        }

        // Uses its own once-only flag, so the entry report and the view report are each sent once.
        if (!showViewReported) {
            MDKKibanaReport.report(
                "mys_auth", "is_show_view", 0,
                null, hashMapOf("code" to failType.value, "msg" to failParam)
            )
            showViewReported = true
        }

        return failType == FailType.Succeed
    }

    /**
     * 判断是否为授权回调链接
     */
    public fun isValidAuthLink(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        return uri.host == "auth"
    }

    /**
     * 开启 Passport 时走 Passport 逻辑，否则走旧逻辑
     *
     */
    fun openMYSAuth(
        activity: Activity,
        sourceType: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        // The receiver is registered before the external app is launched, and it stays registered
        // even when the launch below fails.
        startMYSAuthReceiver(activity, sourceType, authInvoke)
        if (MDKInternal.isOpenPassport()) {
            passportOpenMYSAuth(activity, sourceType)
        } else {
            mdkOpenMYSAuth(activity, sourceType)
        }
    }

    private fun passportOpenMYSAuth(activity: Activity, sourceType: String) {
        // Passes the auth key, this app's package name and signature (an empty string when none),
        // and the bbs package name and minimum version; a null platform yields null and matches no
        // branch below.
        val func = MDKInternal.passportPlatform()?.openMYSAuth(
            activity,
            MDKConfig.getInstance().gameConfig.bbsAuthKey,
            activity.packageName,
            ApkUtils.getSignature(activity) ?: "",
            APKHelper.MYS_PACKAGE_NAME,
            APKHelper.MYSSupportVersion
        )
        // Only two return values get a toast and a failure track; any other value leaves the
        // outcome to the broadcast receiver.
        when (func) {
            -20071 -> {
                // 米游社未安装
                ToastUtils.show(MDKTools.getString("login_mys_uninstall"))
                AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_NOT_INSTALL)
            }
            -20072 -> {
                // 米游社拉起失败
                ToastUtils.show(MDKTools.getString("login_mys_open_fail"))
                AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_PULL)
            }
        }
    }

    /**
     * 拉起米游社授权
     *
     */
    private fun mdkOpenMYSAuth(activity: Activity, sourceType: String) {
        // Checked before building the link, so an unsupported install fails at once and the cached
        // version goes into the report.
        if (!APKHelper.isMYSSupported(ComboApplication.getContext())) {
            ToastUtils.show(MDKTools.getString("login_mys_uninstall"))
            MDKKibanaReport.report(
                "mys_auth", "open_mys", 0, null,
                hashMapOf("msg" to APKHelper.getCachedMYSVersion())
            )
            AuthTracker.loginFailed(
                "",
                sourceType,
                AuthTracker.FAIL_REASON_NOT_INSTALL
            )
            return
        }
        // 跳转至米游社界面
        val ai = activity.applicationInfo
        val pm = activity.packageManager
        val name = pm.getApplicationLabel(ai)
        val bbsAuthKey = MDKConfig.getInstance().gameConfig.bbsAuthKey
        val sign = ApkUtils.getSignature(activity)

        // The deep link carries the auth key, app label, package name and signature as query
        // parameters.
        val uri =
            Uri.parse("mihoyobbs://auth?auth_key=$bbsAuthKey&app_name=$name&pkg_name=${activity.packageName}&app_sign=$sign")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The support check can pass while no activity resolves the link, so both cases are
        // caught: ActivityNotFoundException is reported as code -1 and not-installed, and any
        // other exception as code -2 and pull failure.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // 米游社未安装
            LogUtils.e("mys not found", e)
            ToastUtils.show(MDKTools.getString("login_mys_uninstall"))
            MDKKibanaReport.report(
                "mys_auth", "open_mys", -1, null,
                hashMapOf("code" to -1, "msg" to e.message)
            )
            AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_NOT_INSTALL)
        } catch (e: Exception) {
            LogUtils.e("mys open failed", e)
            ToastUtils.show(MDKTools.getString("login_mys_open_fail"))
            MDKKibanaReport.report(
                "mys_auth", "open_mys", -1, null,
                hashMapOf("code" to -2, "msg" to e.message)
            )
            AuthTracker.loginFailed("", sourceType, AuthTracker.FAIL_REASON_PULL)
        }
    }

    private fun startMYSAuthReceiver(
        activity: Activity,
        sourceType: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        // 注册接收器
        receiver?.run {
            // Unregisters the receiver from an earlier launch so that at most one result handler
            // is active.
            LocalBroadcastManager.getInstance(ComboApplication.getContext()).unregisterReceiver(this)
        }
        val authReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                // Handling is posted to the main looper 200 ms later, and isOpenPassport is read
                // at delivery time rather than at launch time to choose the handler.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (MDKInternal.isOpenPassport()) {
                        passportReceiveAuthResult(activity, intent, sourceType)
                    } else {
                        mdkReceiveAuthResult(intent, sourceType, authInvoke)
                    }
                }, 200)
            }
        }
        // Kept so the next launch or stopMYSAuthReceiver can unregister it; until then the
        // receiver holds the launching activity and callback.
        receiver = authReceiver
        LocalBroadcastManager.getInstance(ComboApplication.getContext()).registerReceiver(
            authReceiver,
            IntentFilter(AUTH_BROADCAST_ACTION)
        )
    }

    private fun mdkReceiveAuthResult(
        intent: Intent,
        sourceType: String,
        authInvoke: (ticket: String?, nickName: String?) -> Unit
    ) {
        val code = intent.getStringExtra("result_code")
        val ticket = intent.getStringExtra("ticket")
        val nickName = intent.getStringExtra("nick_name")
        KibanaDataReport.instance.report(
            hashMapOf(
                "module" to "auth_login",
                "function" to "receive_intent",
                "msg" to code
            )
        )
        // Only result_code "0" counts as success and passes ticket and nick name to the caller's
        // callback; any other code, including a missing one, is treated as a cancel.
        if (code == "0") {
            // 授权拉起成功
            authInvoke(ticket, nickName)
        } else {
            ToastUtils.show(MDKTools.getString("login_cancel"))
            AuthTracker.loginFailed(ticket, sourceType, AuthTracker.FAIL_REASON_CANCEL)
        }
    }

    private fun passportReceiveAuthResult(activity: Activity, intent: Intent, sourceType: String) {
        val code = intent.getStringExtra("result_code")
        val ticket = intent.getStringExtra("ticket")
        val nickName = intent.getStringExtra("nick_name")
        KibanaDataReport.instance.report(
            hashMapOf(
                "module" to "auth_login",
                "function" to "receive_intent",
                "msg" to code
            )
        )
        // The passport platform decides whether the code means confirmation; a null platform
        // counts as not confirmed and ends as a cancel.
        if (MDKInternal.passportPlatform()?.isAuthConfirmed(code) == true) {
            MDKInternal.passportPlatform()?.loginByAuthTicket(
                ComboApplication.getCurrentActivity(),
                ticket,
                nickName,
                object : ILoginCallback {
                    override fun onSuccess(account: Account?) {
                        AuthTracker.loginSucceed(ticket, sourceType)
                        // Accounts needing real-person verification go to RealPersonManager, where
                        // the first callback closes the login view and the second reopens the
                        // login UI; loginResult is not called on this branch.
                        if (account != null && account.needRealPerson) {
                            RealPersonManager.passportRealPeron(
                                {
                                    closeLoginView(activity)
                                },
                                {
                                    LoginManager.getInstance().showLoginUI()
                                }
                            )
                        } else {
                            closeLoginView(activity)
                            // Closes the view before reporting the result, and a null account
                            // passes null aid and token.
                            LoginManager.getInstance().loginResult(account?.aid, account?.tokenStr, false)
                        }
                    }

                    // Shows the platform's toast for the code and records a token-request failure,
                    // while the login view stays open.
                    override fun onFailed(code: Int, msg: String) {
                        ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                        AuthTracker.loginFailed(
                            ticket,
                            sourceType,
                            AuthTracker.FAIL_REASON_TOKEN_REQUEST
                        )
                    }

                    override fun onCancel(code: Int) {
                        // 取消时无需处理
                    }
                }
            )
        } else {
            ToastUtils.show(MDKTools.getString("login_cancel"))
            AuthTracker.loginFailed(ticket, sourceType, AuthTracker.FAIL_REASON_CANCEL)
        }
    }

    /**
     * Does nothing when no receiver is registered, so it can be called repeatedly.
     */
    fun stopMYSAuthReceiver() {
        // Here receiver is unregistered and its reference is cleared.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ComboApplication.getContext()).unregisterReceiver(receiver!!)
            receiver = null
        }
    }
}
