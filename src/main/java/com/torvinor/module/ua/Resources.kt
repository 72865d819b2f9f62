/*
 * Holds the string map read from config_ua.json; loadConfig fills it and other code reads it
 * through gameResource. Each accessor first asks runtimeDirector whether its index is redirected
 * and, if so, returns invocationDispatch's result and skips the local body.
 */
package com.torvinor.module.ua

import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.Tools
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.io.IOException

internal object Resources {
    var runtimeDirector: RuntimeDirector? = null

    var gameResource: Map<String, String> = mutableMapOf()
        get() {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as Map<String, String>
                }
            }
            return field
        }
        set(value) {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf(value))
                    return
                }
            }
            field = value
        }

    fun loadConfig() {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, EmptyArgs.EMPTY)
                return
            }
        }
        try {
            // Only an empty map triggers a load, so repeated calls keep the first successful
            // result; an IOException is logged and leaves the map empty, so the next call tries
            // again.
            if (gameResource.isEmpty()) {
                gameResource = Tools.getConfigMapJson(SDKConfig.instance.activity, "config_ua.json").toMap()
            }
        } catch (ex: IOException) {
            ComboLog.d("Fail to load UI resources", ex)
        }
    }
}
