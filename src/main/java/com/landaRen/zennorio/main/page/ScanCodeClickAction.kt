/*
 * Handles the home page's scan-code button. It records a front-page button click with button_type
 * 4 and then asks TorviNorManager to start a login with the scan_code action.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerFrontPageButtonClick
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.track2.TrackUtils.trackWithBody
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ScanCodeClickAction : () -> Unit {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("30549245", 0)) {
            runtimeDirector.invocationDispatch("30549245", 0, this, EmptyArgs.EMPTY)
            return
        }
        // Tracking runs before the login call, so the click is recorded even if loginInvoke
        // throws.
        ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.trackWithBody(
            TrackPlayerFrontPageButtonClick(button_type = 4)
        )
        TorviNorManager.instance.loginInvoke("scan_code", "", -1)
    }
}
