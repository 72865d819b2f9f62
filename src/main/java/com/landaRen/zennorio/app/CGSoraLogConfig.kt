/*
 * Turns logging on only when the debug panel is enabled.
 */
package com.landaren.zennorio.app

import app.config3.AppConfig
import app.log.LogConfig

class CGSoraLogConfig: LogConfig() {

    override fun enable(): Boolean {
        return AppConfig.ENABLE_DEBUG_PANEL
    }
}
