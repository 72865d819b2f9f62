/*
 * Starts game login from the home page. It calls SettingsKeys.setEnabled(false), reads the
 * auto-select preference, reports an attribution event, and then hands off to Launcher. When the
 * launcher callback runs, the main background is replaced after a delay.
 */
package com.landaren.zennorio.main.page

import app.build.BuildConfig
import app.ui2.SettingsKeys
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.combo.MHYCombo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import tracking.EventTracker

class LoginAttributionAction (
    private val homePage: MainGameHomePage
) : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("30549241", 0)) {
            runtimeDirector.invocationDispatch("30549241", 0, this, *EmptyArgs.EMPTY)
            return Unit
        } else {
            SettingsKeys.setEnabled(false)
            // The preference defaults to true when it was never written, so a first run passes
            // true to the launcher.
            var login_auto_reject =
                SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true)

            //上报归因事件
            MHYCombo.attributionModule()?.reportAttribution("cloud_event_1", mapOf())
            // Oversea builds also log the same event name through EventTracker, with null
            // properties.
            if (BuildConfig.isOversea) {
                EventTracker.track("cloud_event_1", null)
            }

            Launcher.launch(
                homePage.activity,
                "hk4e_cn",
                login_auto_reject,
                1
            ) {
                // The background swap waits 500 ms after the launcher callback and passes false to
                // replaceMainBackground.
                homePage.postDelayed({
                    homePage.replaceMainBackground(false)

                }, 500L)
            }
        }
    }

    companion object {
        @JvmStatic
        var runtimeDirector: RuntimeDirector? = null
    }
}
