package com.torvinor.framework

import android.app.Application
import com.landaren.combo.ComboModuleFactoryImpl
import com.landaRen.support.utils.AppStatusManager
import com.landaren.combo.framework.ModulesManager
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.PlatformModule

/**
 * Starts the SDK from the application's onCreate: the old framework (log, environment settings,
 * log upload queue) with its modules by name (the platform module takes the "login_" calls), then
 * every module of the factory.
 */
object Initializer {
    fun start(application: Application) {
        FrameworkHandler.instance.modules = mapOf("login" to PlatformModule)
        FrameworkHandler.instance.attachBaseContext(application)
        ModulesManager.init(application, ComboModuleFactoryImpl())
        FrameworkHandler.instance.modules?.values?.forEach {
            it.attachBaseContext(application, null)
            it.appOnCreate(application)
            it.init()
        }
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL)
    }
}
