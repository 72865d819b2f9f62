/*
 * Starts the game from the home page's play-now action. It turns auto-select off, reads the stored
 * auto-pick choice, reports the event, and calls Launcher.launch with LaunchFinishAction as the
 * callback. When the launch calls back, LaunchFinishAction posts ResetCoinFlagAction on the page
 * with a 500 delay, and that runnable clears the page's coin flag. Each of the three classes keeps
 * its own static RuntimeDirector, which can take over its method.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.combo.MHYCombo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.build.BuildConfig
import f8.OverseaTracker
import g6.AutoSelectConfig
import hg.c1_2
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 立即畅玩
 */
class LaunchZennoRioAction(private val page: MainGameHomePage) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("30549241", 0)) {
            runtimeDirector.invocationDispatch("30549241", 0, this, EmptyArgs.EMPTY)
            return
        }
        AutoSelectConfig.setEnabled(false)
        // The preference defaults to true when it was never stored, so a first launch passes
        // autoPick as true.
        val autoSelectNode = SPUtils.getSharedPreferences()
            .getBoolean("key_auto_select_recommend_checked", true)
        // The attribution module may be absent, in which case the safe call skips this report.
        MHYCombo.attributionModule()?.reportAttribution(
            "cloud_event_1",
            c1_2.z(),
        )
        // Oversea builds report the same event key a second time, through OverseaTracker and with
        // no parameters.
        if (BuildConfig.isOversea) {
            OverseaTracker.track(
                key = "cloud_event_1",
                params = null
            )
        }
        Launcher.launch(
            activity = page.activityOf(),
            gameId = "hk4e_cn",
            autoPick = autoSelectNode,
            cardType = 1,
            callback = LaunchFinishAction(page),
        )
    }

    class LaunchFinishAction(private val page: MainGameHomePage) : () -> Unit {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("6d790a8e", 0)) {
                runtimeDirector.invocationDispatch("6d790a8e", 0, this, EmptyArgs.EMPTY)
                return
            }
            // The reset is posted rather than run inline, so the coin flag stays set until the 500
            // delay passes after the launch callback.
            page.postDelayed(ResetCoinFlagAction(page), 500)
        }

        class ResetCoinFlagAction(private val page: MainGameHomePage) : Runnable {
            companion object {
                @JvmField
                var m__m: RuntimeDirector? = null
            }

            override fun run() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("-c9f5c65", 0)) {
                    runtimeDirector.invocationDispatch(
                        "-c9f5c65",
                        0,
                        this,
                        EmptyArgs.EMPTY
                    )
                    return
                }
                // 重置标志
                MainGameHomePage.setCoinFlag(page, false)
            }
        }
    }
}
