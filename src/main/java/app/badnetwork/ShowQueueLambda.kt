/*
 * Callback, given a MagnetViewHelper, that refreshes the floating queue view through
 * EnqueueTaskHelper.updateFloatingView. It uses the activity of the SpeedUpDialogAction that
 * created it.
 */
package app.badnetwork

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import ui.magnet.MagnetViewHelper

class ShowQueueLambda(
    val speedUp: SpeedUpDialogAction,
) : (MagnetViewHelper) -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(helper: MagnetViewHelper) {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("27352669", 0)) {
            runtimeDirector2.invocationDispatch("27352669", 0, this, helper)
            return
        }
        val activity = speedUp.context
        // A missing global flag counts as false. When queueInfoSubject holds no value, the queue
        // info captured by the speed-up action is used instead.
        val enqueueTrackInfo = EnqueueTaskHelper.floatingIsGlobalLiveData.getValue() ?: false
        val queueLiveEvent = EnqueueTaskHelper.queueInfoSubject.getValue()
            ?: speedUp.queueInfo
        EnqueueTaskHelper.updateFloatingView(activity, helper, enqueueTrackInfo, queueLiveEvent)
    }
}
