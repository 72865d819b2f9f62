/*
 * Connects game code to the combo account and user-agreement modules through one shared manager
 * instance. As a lifecycle observer, onCreate initializes ComboForUnity with the stored activity,
 * then pushes environment, language, game version and app key, so activity must be set before the
 * observed lifecycle reaches ON_CREATE. login, logout and showUserAgreement wrap the caller's
 * lambda in an adapter that turns each module callback into an integer status code.
 * logoutWithoutConfirm reports nothing back and clears stored login info only on success.
 */
package com.landaren.gamecloud.playcenter.main

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.torvinor.framework.TorviNor
import com.torvinor.framework.module.info.InfoModuleHandler
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import com.landaren.torvinor.ComboForUnity

import cloud.game.base.common.account.AccountManager
import cloud.game.base.common.env.EnvConfig
import cloud.game.base.common.log.LogUtils
import cloud.game.core.util.event.EventBus
import cloud.game.info.app.version.VersionUtils

class SdkLoginManager private constructor() : LifecycleObserver {
    val eventBus = EventBus()

    object InstanceHolder {
        val instance = SdkLoginManager()
    }

    // 默认空回调
    private var showCallback: (Int, String) -> Unit = { _, _ -> }

    companion object {
        const val INDEX_ZERO = 0
        const val GET_ACTIVITY = 1
        const val SET_ACTIVITY = 2
        const val ON_CREATE = 3
        const val LOGIN = 4
        const val LOGOUT = 5
        const val SHOW_USER_AGREEMENT = 6
        const val LOGOUT_WITHOUT_CONFIRM = 7
        const val APP_BACKGROUND = 8
        /**
         * Reads the instance built in InstanceHolder, so both paths give the same single object.
         */
        val instance: SdkLoginManager = InstanceHolder.instance
    }


    fun logoutWithoutConfirm() {
        // If accountModule() returns null the call is skipped and none of the callback methods
        // run.
        MHYCombo.accountModule()?.logoutWithoutConfirm(
            SdkLoginManager.LogoutWithoutConfirmCallback()
        )
    }

    var activity: AppCompatActivity? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Passes whatever activity holds at this moment, which is null if it was never assigned.
        ComboForUnity.init(activity)
        TorviNor.invoke("all_set_env", EnvConfig.getEnv().toString())
        TorviNor.invoke("all_set_language", "zh-cn")
        ComboForUnity.invoke("info_set_game_version", VersionUtils.getGameVersion(), 0)
        // Runs after ComboForUnity.init and copies the app key from InfoModuleHandler into
        // AccountManager.
        AccountManager.setAppKey(InfoModuleHandler.getInstance().appKey)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The manager lives as a single shared object, so dropping the reference keeps it from
        // holding the destroyed activity.
        activity = null
    }

    // 显示用户协议
    fun showUserAgreement(callback: (Int, String) -> Unit) {
        // A null uaModule() means the callback is never invoked.
        MHYCombo.uaModule()?.show(
            AgreementCallback(
                callback
            )
        )
    }

    /**
     * Accept and skip both report 5, while refuse and shown both report 4, always with an empty
     * message, and the skip reason is not passed on.
     */
    class AgreementCallback(private val callback: (Int, String) -> Unit) : IUAModule.IUACallback {
        override fun onAccept() {
            callback(5, "")
        }

        override fun onRefuse() {
            callback(4, "")
        }

        override fun onShown() {
            callback(4, "")
        }

        override fun onSkip(reason: String) {
            callback(5, "")
        }
    }

    /**
     * Reports status, message and code: 0 on success, 2 on failure with the module's message and
     * code, and 3 on cancel, while onSwitch sends nothing.
     */
    class LoginCallback(private val callback: (Int, String, Int) -> Unit) : IAccountModule.ILoginCallback {
        override fun onCancel() {
            callback(3, "cancel", 0)
        }

        override fun onFailed(code: Int, msg: String) {
            callback(2, msg, code)
        }

        override fun onSucceed(entity: IAccountModule.ComboLoginResponseEntity) {
            // Login data is stored before the callback fires, so a caller reacting to status 0 can
            // read it from AccountManager, and a null channel token is saved as an empty string.
            AccountManager.saveLoginInfo(
                entity.openId,
                entity.comboToken,
                entity.channel.channelToken ?: "",
                entity.channel.uuid,
                entity.channel.isGuest,
                entity.appId,
                entity.channelId
            )
            callback(0, "success", 0)
        }

        override fun onSwitch() {

        }
    }

    fun login(callback: (Int, String, Int) -> Unit) {
        MHYCombo.accountModule()?.let {
            it.login(
                LoginCallback(
                    callback
                )
            )
        }
    }


    /**
     * Reports 6 with "success", 7 with the failure reason, and 8 on cancel.
     */
    class LogoutCallback(private val callback: (Int, String) -> Unit) : IAccountModule.ILogoutCallback {
        override fun onCancel() {
            callback(8, "")
        }

        override fun onFailed(code: Int, reason: String) {
            callback(7, reason)
        }

        override fun onSucceed() {
            callback(6, "success")
        }
    }

    fun logout(callback: (Int, String) -> Unit) {
        MHYCombo.accountModule()?.logout(
            LogoutCallback(
                callback
            )
        )
    }

    // 无确认框登出回调
    class LogoutWithoutConfirmCallback : IAccountModule.ILogoutCallback {
        override fun onCancel() {
            // 不回调
        }

        /**
         * The failure is only logged, and the caller of logoutWithoutConfirm gets no notice.
         */
        override fun onFailed(code: Int, reason: String) {
            // 不回调, reason表示错误信息
            LogUtils.e("Logout without confirm failure! code : $code , msg : $reason")
        }

        override fun onSucceed() {
            // This is the only path that clears the stored login data.
            AccountManager.clearLoginInfo()
        }
    }

    fun onAppBackground(){
    }

    fun onAppForward(){
    }
}
