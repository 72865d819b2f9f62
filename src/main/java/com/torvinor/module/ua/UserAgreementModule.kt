/*
 * Registers a combo module under the dispatch path user_agreement that routes named string
 * commands to the UserAgreementHandler singleton. All of its Android lifecycle overrides are
 * empty, so the module does no work on its own. invoke serves calls from the host and moduleCall
 * serves calls from other modules, and each logs the request before matching funcName. Names that
 * are not listed are ignored, and the returning variants give an empty string for any name.
 */
package com.torvinor.module.ua

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.base.annotations.ComboModule

/**
 * combo sdk user agreement module
 *
 * combo sdk 用户协议module
 */
@ComboModule(
    dispatchPath = "user_agreement",
    moduleName = "UserAgreementSupport"
)
internal object UserAgreementModule : BaseModule() {

    override fun init() {
    }

    override fun setDevParams(params: String) {
    }

    override fun attachBaseContext(context: Context, params: String?) {
    }

    override fun appOnCreate(app: Application) {
    }

    override fun onRestart() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
    }

    override fun onStart() {
    }

    override fun onStop() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onBackPressed() {
    }

    override fun onNewIntent(intent: Intent?) {
    }

    override fun onDestroy() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
    }

    override fun invokeReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("UserAgreementModule invoke :funcName $funcName , params $params")
        when (funcName) {
            "user_agreement_set_language" -> {
                // Params is passed through unchanged, even when it is null.
                UserAgreementHandler.getInstance().setLanguage(params)
            }
            else -> {
            }
        }
    }

    /**
     * fromModuleName identifies the calling module, and load and both show commands forward it
     * along with funcName and params.
     */
    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

        ComboLog.i("UserAgreementModule moduleCall :from module name $fromModuleName , function name $funcName , params $params")
        when (funcName) {
            "load" -> {
                UserAgreementHandler.getInstance().load(fromModuleName, funcName, params)
            }
            "show_user_agreement" -> {
                UserAgreementHandler.getInstance().showUserAgreement(fromModuleName, funcName, params)
            }
            "show_user_agreement_with_parameters" -> {
                UserAgreementHandler.getInstance().showUserAgreementWithParams(fromModuleName, funcName, params)
            }
            "hide" -> {
                // hide takes no params, so any that are given are dropped.
                UserAgreementHandler.getInstance().hide()
            }
            "set_env" -> {
                UserAgreementHandler.getInstance().setEnv(params)
            }
            "set_is_open" -> {
                // Null params skip the call; otherwise String.toBoolean yields true only for
                // "true" in any letter case, so any other text, such as "1", sends false to
                // getConfig.
                if (params != null){
                    UserAgreementHandler.getInstance().getConfig(params.toBoolean())
                }
            }
            else -> {
            }
        }
    }
}
