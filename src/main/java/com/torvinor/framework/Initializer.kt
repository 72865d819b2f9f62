package com.torvinor.framework

import android.app.Application
import com.landaren.combo.ComboModuleFactoryImpl
import com.landaren.combo.config.ConfigCenter
import com.landaRen.support.utils.AppStatusManager
import com.landaren.combo.framework.ModulesManager
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.KibanaDataReport

/**
 * Starts the SDK from the application's onCreate: the log, the environment settings, the log
 * upload queue, then every module of the factory.
 */
object Initializer {
    fun start(application: Application) {
        ComboLog.init(application, "TorviNor")
        ConfigCenter.init(application)
        KibanaDataReport.getInstance().init(application)
        ModulesManager.init(application, ComboModuleFactoryImpl())
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL)
    }
}
