/*
 * Marks the app as not in the foreground, then ends the process with exit status 0.
 */
package com.landaren.zennorio.main.page

import app.sdk.AppLifecycleTracker
import kotlin.system.exitProcess

object ExitAppAction : Function0<Unit> {
    override fun invoke() {
        AppLifecycleTracker.setInForeground(false)
        exitProcess(0)
    }
}
