package app.badnetwork

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * Posted 500 ms after the floating window is shown, to show the enqueue tip.
 */
object DelayedCloseRunnable : Runnable {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun run() {
        val runtimeDirector2 = m__m
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("2735266a", 0)) {
            runtimeDirector2.invocationDispatch("2735266a", 0, this, *EmptyArgs.EMPTY)
            return
        }
        EnqueueTaskHelper.showEnqueueTipOnce()
    }
}
