/*
 * When invoked, this hides all three wait-time text views of the given enqueue dialog, so neither
 * the default text nor the title and estimate remain visible.
 */
package app.badnetwork

import android.widget.TextView
import app.util.setGone
import com.landaRen.cloudgames.ys.R

class WaitTimeHideAction(
    private val enqueueDialog: EnqueueTask.EnqueueDialog
) : () -> Unit {
    override fun invoke() {
        hideWaitTime()
    }

    private fun hideWaitTime() {
        enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeDefault).setGone()
        enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeTitle).setGone()
        enqueueDialog.findViewById<TextView>(R.id.tvQueueInfoWaitTimeContent).setGone()
    }
}
