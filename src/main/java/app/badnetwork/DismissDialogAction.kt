/*
 * No-argument callback that dismisses the MessageRemarkDialog it was built with, so a dialog can
 * be handed its own close action. A director redirect replaces the dismissal.
 */
package app.badnetwork

import app.dialog2.MessageRemarkDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class DismissDialogAction(
    val dialog: MessageRemarkDialog,
) : () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect("3ee5d6f8", 0)) {
            director.invocationDispatch("3ee5d6f8", 0, this, *EmptyArgs.EMPTY)
            return
        }
        dialog.dismiss()
    }
}
