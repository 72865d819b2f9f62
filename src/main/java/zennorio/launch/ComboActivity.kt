/*
 * Connects an Android activity that hosts a Unity player to the MHYCombo SDK. onCreate sets this
 * activity on UnityPlayer and installs an observer that passes Unity messages to the subclass's
 * handleUnityMessage. It then installs a result interceptor, initialises the transfer bridge and
 * the SDK, and starts account setup only if the stored agreement matches the current version. Each
 * other overridden callback calls the superclass first and then forwards to ComboForUnity.
 * onDestroy removes the observer and clears UnityPlayer's activity reference.
 */
package zennorio.launch

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.config3.AppConfig
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.notch.NotchAdaptActivity
import app.text.RuntimeConfigLoader
import app.util4.LanguageManager
import app.version.VersionUtils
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
import com.landaRen.support.utils.GsonUtils
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import service.registry.ServiceRegistry
import java.util.HashMap
import java.util.Locale

abstract class ComboActivity : NotchAdaptActivity() {

    /**
     * Kept in a field so that onDestroy can remove the same instance that onCreate registered.
     */
    private val sdkObserver: TorviNorManager.TorviNorObserver =
        object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                super.onUnitySend(message)
                handleUnityMessage(message)
            }
        }

    /**
     * Receives each message Unity sends through TorviNorManager, after the base observer's own
     * onUnitySend has run.
     */
    abstract fun handleUnityMessage(message: String)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        UnityPlayer.currentActivity = this
        // onDestroy reverses both this registration and the UnityPlayer assignment above.
        TorviNorManager.getInstance().setObserver(sdkObserver)
        // Registered before MHYCombo.init so that the init result can reach
        // InvokeResultInterceptor.
        MHYCombo.registerCallbackInterceptor(InvokeResultInterceptor())
        TransferBridgeFactory.loadITransferBridge().init(this)
        val serverId = RuntimeConfigLoader.getInstance().getMiHoYoSdkEnv()
        val lowerCase: String
        // With AppConfig.FLAG_V set, the stored language code is lowercased, so "zh-CN" becomes
        // "zh-cn". Otherwise the fixed "zh-CN" gives that same "zh-cn".
        if (AppConfig.FLAG_V) {
            lowerCase = LanguageManager.getSpLanguageCode().lowercase(Locale.getDefault())
        } else {
            lowerCase = "zh-CN".lowercase(Locale.getDefault())
        }
        MHYCombo.init(serverId, "hk4e_cn", lowerCase)
        // ComboCompact is optional, and this step is skipped when no implementation is registered.
        val comboCompact = ServiceRegistry.loadFirst(ComboCompact::class.java)
        if (comboCompact != null) {
            comboCompact.updateActivity(this)
        }
        // If info() returns null, the game version is not set at all.
        MHYCombo.info()?.setGameVersion(VersionUtils.getVersionName())
        LoginManager2.signKey = SDKInfo.envInfo.appKey
        // Runs on every creation, so a recreated activity repeats the agreement check.
        callRealInitIfAgreeUserAgreement()
    }

    // The account module is only really initialised once the user agreed for the current version.
    fun callRealInitIfAgreeUserAgreement() {
        val str = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
            .getString("comm_app_first_run_dia_agree_new", "")
        // The empty default never equals a version name, so a user who never agreed returns here.
        // A stored "1.0" against a current "1.1" also returns without account init.
        if (str != VersionUtils.getVersionName()) {
            return
        }
        val accountModule = MHYCombo.accountModule()
        if (accountModule != null) {
            // The outcome of realInit is delivered to AccountInitCallback.
            accountModule.realInit(AccountInitCallback())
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
        TorviNorManager.getInstance().removeObserver(sdkObserver)
        // Cleared only after ComboForUnity's own teardown has run.
        UnityPlayer.currentActivity = null
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ComboForUnity.onNewIntent(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ComboForUnity.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ComboForUnity.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ComboForUnity.onDetachedFromWindow()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        ComboForUnity.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onBackPressed() {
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

    /**
     * Turns only results named "init" into a message for Unity. Every other result is handed back
     * to its own process method, unchanged.
     */
    class InvokeResultInterceptor : ICallbackInterceptor {
        override fun intercept(invokeResult: InvokeResult) {
            if ("init" == invokeResult.invokeName) {
                var jSONObject = JSONObject()
                var hashMap = HashMap<String, Any>()
                hashMap["ret"] = invokeResult.returnCode
                hashMap["msg"] = invokeResult.returnMessage
                // Unity expects a data entry even when the SDK returned none
                hashMap["data"] = invokeResult.data ?: Any()
                jSONObject.putOpt("index", invokeResult.invokeIndex)
                // Here data is a JSON string nested inside the outer object. For example, index 1
                // with ret 0 yields {"index":1,"data":"{\"ret\":0,...}"}, and a missing SDK data
                // field serialises as {}.
                jSONObject.putOpt("data", GsonUtils.toString(hashMap))
                TransferBridgeFactory.loadITransferBridge().sendMessage("MiHoYoSDK", "OnInitResponse", jSONObject.toString())
                return
            }
            invokeResult.process(invokeResult.invokeIndex, invokeResult.invokeName, invokeResult.returnCode, invokeResult.returnMessage, invokeResult.data)
        }
    }

    class AccountInitCallback : IAccountModule.IAccountModuleInitCallback {
        override fun onSuccess(message: String) {
            // On success, the SDK's device id is stored as regionCode. An empty string is stored
            // when info() is null.
            WalletDataCenter.regionCode =
                MHYCombo.info()?.deviceId ?: ""
        }

        override fun onFailed(code: Int, e: Exception) {
            // Initialisation failures are ignored.
        }
    }
}
