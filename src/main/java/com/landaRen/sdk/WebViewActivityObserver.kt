package com.landaRen.sdk

import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.combo.framework.ActivityStatus
import java.util.Observable
import java.util.Observer

/**
 * Keeps the in-game web pages in step with the game's activity: when it is destroyed its open
 * pages are hidden (marked as hidden by the life cycle), and when a game activity resumes, the
 * pages so hidden are shown again.
 */
object WebViewActivityObserver : Observer {

    override fun update(o: Observable?, arg: Any?) {
        when (arg) {
            ActivityStatus.ON_DESTROY -> MiHoYoWebview.hideDueToLifeCycle()
            ActivityStatus.ON_RESUME -> MiHoYoWebview.showDueToLifeCycle()
            else -> {
            }
        }
    }
}
