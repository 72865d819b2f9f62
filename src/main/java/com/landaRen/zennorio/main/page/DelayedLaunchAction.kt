/*
 * Launches the home tab no earlier than three seconds after tsBeforeAreaInit, showing the loading
 * text while it waits.
 */
package com.landaren.zennorio.main.page

import android.widget.TextView
import app.R
import app.util.show as visible

// 检测超时
class DelayedLaunchAction(
    val loginResultConsumer: LoginResultConsumer,
    private val tsBeforeAreaInit: Long,
    private val launchHomeTab: Function0<Unit>
) : Function0<Any> {
    override fun invoke(): Any {
        val curTs = System.currentTimeMillis()
        // For example, if 1200 ms have passed, tvLoading is shown and launchHomeTab is posted to
        // run after 1800 ms; past 3000 ms it runs at once.
        val timeout = curTs - tsBeforeAreaInit > 3000L
        // The result is Unit from launchHomeTab or the Boolean from postDelayed, which is why the
        // return type is Any.
        return if (timeout) {
            launchHomeTab()
        } else {
            loginResultConsumer.loginStateHandler.homePage.findViewById<TextView>(R.id.tvLoading).visible()
            
            loginResultConsumer.loginStateHandler.homePage.postDelayed(
                Runnable(launchHomeTab),
                3000L - (curTs - tsBeforeAreaInit)
            )
        }
    }
}
