/*
 * Wraps an external SDK's account and user-agreement modules behind one shared instance and turns
 * their callbacks into the integer result codes declared in the companion object. onCreate sets up
 * the transfer bridge with an activity, passes the app version to the SDK info and copies the app
 * key into LoginManager2 as its signing key. A successful login is checked against an optional id
 * whitelist before the credentials are saved into LoginManager2, and logoutWithoutConfirm clears
 * that saved session through LoginManager2.logout. Each call does nothing, and never invokes its
 * callback, when the SDK returns no module.
 */
package com.landaren.gamecloud.torvinor

import android.app.Activity
import androidx.lifecycle.LifecycleObserver
import app.config3.AppConfig
import app.h5log.LoginManager2
import app.language.LocaleManager
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.util.AppInitializer
import app.util4.JsonUtils
import app.util4.LanguageManager
import app.util4.AppUtils
import app.util4.AppUtils.parseLongOrZero
import com.landaren.combo.MHYCombo
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import java.util.Locale

class SdkLoginManager : LifecycleObserver {
    /**
     * Login, agreement and logout results share one number space, so each code is unique across
     * all three kinds of callback; login uses 0 to 3 and 9.
     */
    companion object {

        val instance: SdkLoginManager = SdkLoginHolder.holder


        // 登录结果
        //登录成功
        const val LOGIN_SUCCESS = 0

        //登录时Token错误
        const val LOGIN_TOKEN_ERROR = 1

        //登录接口失败
        const val LOGIN_FAIL = 2

        //登录取消
        const val LOGIN_CANCEL = 3

        //登录包访问限制
        const val LOGIN_PACKAGE_LIMITED = 9

        //UA结果
        //用户协议接口失败
        const val UA_FAILURE = 4

        //用户协议通过
        const val UA_PASS = 5

        //登出结果
        const val LOGOUT_SUCCESS = 6

        //登出接口失败
        const val LOGOUT_FAILURE = 7

        //登出取消
        const val LOGOUT_CANCEL = 8
    }

    object SdkLoginHolder {
        val holder = SdkLoginManager()
    }

    fun onCreate(activity: Activity) {
        TransferBridgeFactory.loadITransferBridge().init(activity)
        MHYCombo.info()?.let {
            it.setGameVersion(AppInitializer.getVersion())
        }
        LoginManager2.signKey = SDKInfo.envInfo.appKey
    }


    /**
     * The callback receives a result code, a message and an error code, which is 0 for success,
     * cancel and a whitelist rejection and the SDK's own code on failure.
     */
    fun callSdkLogin(callback: (Int, String, Int) -> Unit) {
        MHYCombo.accountModule()?.let {
            it.zennoRioLogin(object : IAccountModule.ILoginCallback {
                override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) {
                    val uid = parseLongOrZero(entity.openId)
                    // An empty whitelist admits everyone; with a whitelist of {1001}, an openId of
                    // "1002" is rejected and nothing is saved.
                    if (
                        RuntimeConfigLoader.getInstance().aidWhiteList.isNotEmpty()
                        &&
                        !RuntimeConfigLoader.getInstance().aidWhiteList.contains(uid)
                    ) {
                        // The third argument stays LOGIN_SUCCESS because the SDK login itself went
                        // through; only the local access check failed.
                        callback(LOGIN_PACKAGE_LIMITED, "package access limited", LOGIN_SUCCESS)
                        AppUtils.showToast(LocaleManager.getText("package_access_blocked"))
                        return
                    }
                    // A null channel token is stored as an empty string.
                    LoginManager2.saveLoginInfo(
                        entity.openId,
                        entity.comboToken,
                        entity.channel.channelToken ?: "",
                        entity.channel.uuid,
                        entity.channel.isGuest,
                        entity.appId,
                        entity.channelId
                    )
                    callback(LOGIN_SUCCESS, "success", LOGIN_SUCCESS)
                }

                override fun onFailed(errorCode: Int, e: Exception) {
                    callback(LOGIN_FAIL, e.message ?: "", errorCode)
                }

                override fun onCancel() {
                    callback(LOGIN_CANCEL, "cancel", 0)
                }
            })
        }


    }

    fun callSdkLogout(callback: (Int, String) -> Unit) {
        MHYCombo.accountModule()?.let {
            it.logout(object : IAccountModule.ILogoutCallback {
                override fun onSuccess(message: String) {
                    callback(LOGOUT_SUCCESS, "success")
                }

                override fun onFailed(errorCode: Int, e: Exception) {
                    callback(LOGOUT_FAILURE, e.message ?: "")
                }

                override fun onCancel() {
                    callback(LOGOUT_CANCEL, "")
                }
            })
        }

    }

    fun callUserAgreement(activity: Activity, callback: (Int, String) -> Unit) {
        // Outside oversea builds the language is fixed and lowercased to "zh-cn"; oversea builds
        // use the activity's language code, lowercased with the default locale.
        val map = mapOf(
            "env" to RuntimeConfigLoader.getInstance().miHoYoSdkEnv,
            "language" to if (AppConfig.isOversea) LanguageManager.getLanguageCode(activity).lowercase(Locale.getDefault()) else "zh-CN".lowercase(Locale.getDefault()),
            "game_biz" to "hk4e_cn"
        )
        val paramsJson = JsonUtils.toJson(map)
        Logger.debug("callUserAgreement: paramsJson = $paramsJson")
        MHYCombo.uaModule()?.let {
            it.showWithParams(paramsJson, object : IUAModule.IUACallback {
                override fun onShown() {

                }

                // Skipping the agreement counts as passing, the same as accepting it.
                override fun onSkip(reason: String) {
                    callback(UA_PASS, "")
                }

                override fun onAccept() {
                    callback(UA_PASS, "")
                }

                override fun onRefuse() {
                    callback(UA_FAILURE, "")
                }

            })
        }

    }

    /**
     * Reports nothing to callers: after a successful SDK logout it asks the SDK to exit the game,
     * ignoring that result, and clears the saved login; a failure is only logged and the saved
     * login remains.
     */
    fun logoutWithoutConfirm() {
        MHYCombo.accountModule()?.let {
            it.logoutWithoutConfirm(object : IAccountModule.ILogoutCallback {
                override fun onSuccess(message: String) {
                    MHYCombo.accountModule()?.let {
                        it.exitGame(object : IAccountModule.IExitCallback {
                            override fun onSuccess(message: String) {}
                            override fun onFailed(errorCode: Int, e: Exception) {}
                        })
                    }
                    LoginManager2.logout()
                }

                override fun onFailed(errorCode: Int, e: Exception) {
                    Logger.debug("Logout without confirm failure! code : $errorCode , msg : ${e.message ?: ""}")
                }

                override fun onCancel() {}
            })
        }
    }
}
