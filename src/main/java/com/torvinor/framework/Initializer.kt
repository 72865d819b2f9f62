package com.torvinor.framework

import android.app.Application
import com.landaren.combo.ComboModuleFactoryImpl
import com.landaren.combo.framework.ModulesManager
import com.torvinor.framework.utils.ComboLog

/** Starts the SDK from the application's onCreate: the log, then every module of the factory. */
object Initializer {
    fun start(application: Application) {
        ComboLog.init(application, "TorviNor")
        ModulesManager.init(application, ComboModuleFactoryImpl())
    }
}
