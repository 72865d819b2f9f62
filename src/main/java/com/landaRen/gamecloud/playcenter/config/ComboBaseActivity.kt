/*
 * Base activity that connects the combo SDK and the Unity bridge to the Android lifecycle.
 * onCreate points UnityPlayer at this activity and registers an observer that sends Unity messages
 * to the subclass. It then installs a result interceptor and initialises the SDK with an
 * environment, a language and an agreement-language extra. Only if the stored agreement value
 * matches the app version does it run the holder's safeInit, and a successful safeInit stores the
 * device id. Later lifecycle callbacks call super and then the matching ComboForUnity hook.
 */
package com.landaren.gamecloud.playcenter.config

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.build.BuildConfig
import com.landaRen.support.utils.GsonUtils
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.torvinor.ComboForUnity
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.torvinor.sdkholder.TorviNorHolderFactory
import com.landaren.gamecloud.playcenter.main.LiuHaiActivity
import com.unity3d.player.UnityPlayer
import gamedata.ComboAppKeyHolder
import gamedata.RoleSaveInfo
import java.util.Locale
import language.LanguageUtils
import org.json.JSONObject
import sdkenv.SdkEnvConfig
import service.ServiceManager
import version.VersionUtils

abstract class ComboBaseActivity : LiuHaiActivity() {
    /**
     * Receives each message that UnitySendObserver gets through onUnitySend, and subclasses decide
     * how to act on it.
     */
    abstract fun handleUnityMessage(message: String)
    /**
     * Kept as one field so that onDestroy removes the same instance that onCreate registered.
     */
    val sdkObserver = UnitySendObserver()
    inner class UnitySendObserver : TorviNorManager.TorviNorObserver() {
        override fun onUnitySend(message: String) {
            super.onUnitySend(message)
            handleUnityMessage(message)
        }
    }

    fun callRealInitIfAgreeUserAgreement() {
        // Only initialise once the user agreement has been accepted for the current version
        if (SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
                .getString("comm_app_first_run_dia_agree_new", "") != VersionUtils.getAppVersion()
        ) {
            return
        }
        val torviNorHolder = TorviNorHolderFactory.getTorviNorHolder()
        // When the factory returns null, the safe call skips init, so no device id is stored.
        torviNorHolder?.safeInit(DeviceIdInitCallback())
    }

    class DeviceIdInitCallback : IAccountModule.IAccountModuleInitCallback {
        override fun onSuccess(message: String) {
            // If MHYCombo.info() is null, the device id is set to an empty string rather than left
            // unchanged.
            RoleSaveInfo.deviceId = MHYCombo.info()?.deviceId ?: ""
        }

        override fun onFailed(errno: Int, e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any SDK call in this method, and onDestroy resets it to null.
        UnityPlayer.currentActivity = this
        TorviNorManager.getInstance().setObserver(sdkObserver)
        // Put in place before MHYCombo.init is called further down.
        MHYCombo.registerCallbackInterceptor(InvokeResultInterceptor())
        TransferBridgeFactory.loadITransferBridge().init(this)
        val miHoYoSdkEnv = SdkEnvConfig.getInstance().miHoYoSdkEnv
        // Overseas builds take the SDK language, while other builds pass zh-CN, which lowercases
        // to zh-cn.
        val lang = if (BuildConfig.isOversea) {
            LanguageUtils.getSdkLanguage().lowercase(Locale.getDefault())
        } else {
            "zh-CN".lowercase(Locale.getDefault())
        }
        // Builds a one-entry map whose key is userAgreementWebLanguage and whose value is the
        // context language in lower case, and it is passed as the init extras.
        val agreementLang =
            "userAgreementWebLanguage" to LanguageUtils.getContextLanguage(this, true).lowercase(Locale.getDefault())
        val ext = mapOf(agreementLang)
        MHYCombo.init(miHoYoSdkEnv, "hk4e_cn", lang, ext)


        ServiceManager.getService(ComboCompact::class.java)?.updateActivity(this)

        // Runs after MHYCombo.init, and if info() is null the game version is not set.
        MHYCombo.info()?.setGameVersion(VersionUtils.getAppVersion())
        val envInfo = SDKInfo.getEnvInfo()
        ComboAppKeyHolder.updateAppKey(envInfo.appKey)

        callRealInitIfAgreeUserAgreement()
    }

    // Forwards the SDK init result to Unity; all other results go to the SDK holder
    class InvokeResultInterceptor : ICallbackInterceptor {
        override fun intercept(invokeResult: InvokeResult) {
            // The match on the invocation name is exact and case-sensitive, so only "init" takes
            // this branch.
            if ("init" == invokeResult.invokeName) {
                val jsonObject = JSONObject()
                val response = hashMapOf<String, Any>()
                response["ret"] = invokeResult.returnCode
                response["msg"] = invokeResult.returnMessage
                // A null data becomes an empty Any, so the response map always has a data key.
                response["data"] = invokeResult.data ?: Any()
                jsonObject.putOpt("index", invokeResult.invokeIndex)
                // The response is serialised to a JSON string and nested as data, so the sent
                // message holds an index plus a string containing ret, msg and data.
                jsonObject.putOpt("data", GsonUtils.toString(response))
                TransferBridgeFactory.loadITransferBridge()
                    .sendMessage("MiHoYoSDK", "OnInitResponse", jsonObject.toString())
            } else {
                // When no holder is available, non-init results are dropped.
                TorviNorHolderFactory.getTorviNorHolder()?.invokeResultProcess(invokeResult)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        ComboForUnity.onStart()
    }

    override fun onResume() {
        super.onResume()
        ComboForUnity.onResume()
    }

    override fun onRestart() {
        super.onRestart()
        ComboForUnity.onRestart()
    }

    override fun onPause() {
        super.onPause()
        ComboForUnity.onPause()
    }

    override fun onStop() {
        super.onStop()
        ComboForUnity.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        ComboForUnity.onDestroy()
        // Removes the observer registered in onCreate, then clears the Unity activity reference so
        // that it no longer points at a destroyed activity.
        TorviNorManager.getInstance().removeObserver(sdkObserver)
        UnityPlayer.currentActivity = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ComboForUnity.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ComboForUnity.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ComboForUnity.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ComboForUnity.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ComboForUnity.onDetachedFromWindow()
    }

    override fun onBackPressed() {
        // The default super.onBackPressed may finish the activity before ComboForUnity is told of
        // the press.
        super.onBackPressed()
        ComboForUnity.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ComboForUnity.onConfigurationChanged(newConfig)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ComboForUnity.onSaveInstanceState(outState)
    }
}
