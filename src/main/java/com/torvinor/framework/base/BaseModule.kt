package com.torvinor.framework.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.landaren.combo.info.SDKInfo

/**
 * A module of the framework (FrameworkHandler.modules, by name): the game's calls, other modules'
 * calls and the app and activity lifecycle are handed on to it. Results of calls it made to other
 * modules come back through moduleCallback.
 */
abstract class BaseModule {

    var moduleCallback: ModuleCallback = object : ModuleCallback {
        override fun onResult(result: String?) {}
    }

    /** The version the module reports (PlatformHandler.getVersion): the combo SDK's. */
    open val moduleVersion: String
        get() = SDKInfo.comboVersion

    abstract fun appOnCreate(app: Application)

    abstract fun attachBaseContext(context: Context, extra: String?)

    abstract fun init()

    abstract fun setDevParams(params: String)

    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    abstract fun moduleCallReturn(funcName: String, params: String?): String?

    abstract fun invoke(funcName: String, params: String?)

    abstract fun invokeReturn(funcName: String, params: String?): String?

    open fun onAppBackground() {}

    open fun onAppForward() {}

    abstract fun onNewIntent(intent: Intent?)

    abstract fun onConfigurationChanged(newConfig: Configuration?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun onStart()

    abstract fun onStop()

    abstract fun onPause()

    abstract fun onDestroy()

    abstract fun onBackPressed()

    abstract fun onRestart()

    abstract fun onResume()

    abstract fun onSaveInstanceState(outState: Bundle?)

    abstract fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
}
