/*
 * Stateless runnable shared by every caller that closes the "Common.Alert" interface.
 * AlertActionListener posts it after confirm. When a runtimeDirector is set and redirects index 0,
 * the close is replaced.
 */
package account.dialog

import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs.EMPTY as emptyArgs

object CloseAlertRunnable : Runnable {
    var runtimeDirector: RuntimeDirector? = null

    override fun run() {
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector?.invocationDispatch(0, this, emptyArgs)
            return
        }
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }
}
