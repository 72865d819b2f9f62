/*
 * Tracks the accelerate-queue confirmation with type 1 and then runs the supplied pay callback on
 * the captured dialog. It is the paying counterpart of the type 2 action in
 * AccelerateConfirmAction.
 */
package app.badnetwork

import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerAccelerateQueueConfirm
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class AccelerateConfirmPayAction(
    val dialog: MessageRemarkDialog,
    val transNo: String,
    val goToPayBlock: (MessageRemarkDialog) -> Unit,
) : () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect("-710ceadf", 0)) {
            director.invocationDispatch("-710ceadf", 0, this, *EmptyArgs.EMPTY)
            return
        }
        TrackUtils.track(
            ActionType.PLAYER_ACCELERATE_QUEUE_CONFIRM,
            TrackPlayerAccelerateQueueConfirm(transNo, type = 1),
        )
        // This runs only after the track call returns, and it is skipped along with tracking when
        // the director takes the invocation.
        goToPayBlock(dialog)
    }
}
