/*
 * Starts OAID only when the config value enable_oaid is the Boolean true, so a string or a missing
 * key does nothing. initOAID runs before fetchCert, so a newly fetched certificate is used only by
 * a later init.
 */
package com.landaren.oaidkit

import android.app.Application
import com.landaren.combo.config.ComboProdConfig

internal class ConfigReadyCallback(private val application: Application) :
    ComboProdConfig.IConfigReadyCallback {
    override fun whenReady(config: Map<String, Any>) {
        if (config["enable_oaid"] == true) {
            OAIDModule.initOAID(application)
            OAIDModule.fetchCert(application)
        }
    }

    override fun whenFail(config: Map<String, Any>) {
        // ignore
    }
}
