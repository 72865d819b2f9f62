/*
 * Records the player's confirmation in the accelerate-queue flow as a tracking event with type 2,
 * for use as a no-argument callback. When the static director is set and reports a redirect for
 * this method, the call goes to it instead and nothing is tracked.
 */
package app.badnetwork

import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerAccelerateQueueConfirm
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class AccelerateConfirmAction(
    val transNo: String,
    val goToPayBlock: (MessageRemarkDialog) -> Unit,
) : () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect("-710ceade", 0)) {
            director.invocationDispatch("-710ceade", 0, this, *EmptyArgs.EMPTY)
            return
        }
        TrackUtils.track(
            ActionType.PLAYER_ACCELERATE_QUEUE_CONFIRM,
            TrackPlayerAccelerateQueueConfirm(transNo, type = 2),
        )
    }
}
