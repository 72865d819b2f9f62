package com.landaren.combo.attribution.util

import aerial.sdk.AerialSdkApi
import com.torvinor.framework.utils.ComboLog

/**
 * Reaches the attribution SDK by class name, as the module factory reaches modules: null when the
 * SDK is not in the app, so attribution calls are then skipped.
 */
object AerialProxy {

    private const val AERIAL_CLASS = "app.bridge.AgentBridge"

    private val aerialSdk: AerialSdkApi? by lazy {
        try {
            Class.forName(AERIAL_CLASS).getDeclaredField("INSTANCE").get(null) as? AerialSdkApi
        } catch (e: Exception) {
            ComboLog.w("aerial sdk not found: $AERIAL_CLASS")
            null
        }
    }

    fun getAerial(): AerialSdkApi? = aerialSdk
}
