/*
 * Handles the scan-code login entry on the front page. It records a button click with buttonType
 * 4, then calls TorviNorManager's loginInvoke with "scan_code", an empty string and -1.
 */
package com.landaren.zennorio.main.page

import app.track2.track
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerFrontPageButtonClick
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object ScanCodeLoginAction : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("30549245", 0)) {
            runtimeDirector.invocationDispatch("30549245", 0, this, *EmptyArgs.EMPTY)
            return Unit
        } else {
            // Tracking comes first, so the click is recorded before the login call is made.
            ActionType.PLAYER_FRONT_PAGE_BUTTON_CLICK.track(
                TrackPlayerFrontPageButtonClick(buttonType = 4)
            )
            TorviNorManager.getInstance().loginInvoke("scan_code", "", -1)
        }
    }

    @JvmStatic
    var runtimeDirector: RuntimeDirector? = null
}
