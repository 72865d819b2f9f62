/*
 * Implements IPlayerService, which the ImplementedBy annotation names: isPluginInstalled answers
 * with AppLifecycleTracker's foreground flag and makes no installation check, and
 * obtainCurrentSdkHolder returns whatever SdkHolderLocator.getService gives, which may be null.
 * Both can be redirected through runtimeDirector.
 */
package app.sdk

import app.dialog.SdkHolderLocator
import com.landaren.zennorio.interfaces.player.IPlayerService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.ImplementedBy

@ImplementedBy(IPlayerService::class)
class PlayerServiceImpl : IPlayerService {
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun isPluginInstalled(): Boolean {
        val m = runtimeDirector
        if (m != null && m.isRedirect("4c85b702", 0)) {
            return m.invocationDispatch("4c85b702", 0, this, *EmptyArgs.EMPTY) as Boolean
        }
        // Returns false until something calls AppLifecycleTracker.setInForeground(true).
        return AppLifecycleTracker.isInForeground()
    }

    override fun obtainCurrentSdkHolder(): SdkHolderService? {
        val m = runtimeDirector
        if (m != null && m.isRedirect("4c85b702", 1)) {
            return m.invocationDispatch("4c85b702", 1, this, *EmptyArgs.EMPTY) as SdkHolderService?
        }
        return SdkHolderLocator.getService()
    }
}
