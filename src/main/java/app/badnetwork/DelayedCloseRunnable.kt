/*
 * Singleton Runnable that SpeedUpDialogAction posts with a delay. When it runs, it asks
 * EnqueueTaskHelper to show the enqueue tip once, unless the director redirects the call.
 */
package app.badnetwork

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object DelayedCloseRunnable : Runnable {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun run() {
        val director = m__m
        if (director != null && director.isRedirect("2735266a", 0)) {
            director.invocationDispatch("2735266a", 0, this, *EmptyArgs.EMPTY)
            return
        }
        EnqueueTaskHelper.showEnqueueTipOnce()
    }
}
