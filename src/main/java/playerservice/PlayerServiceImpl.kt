/*
 * IPlayerService implementation registered through @ServiceImpl; it always reports no plugin
 * installed and returns no SDK holder.
 */
package playerservice

import com.landaren.zennorio.interfaces.player.IPlayerService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import service.ServiceImpl

@ServiceImpl(IPlayerService::class)
class PlayerServiceImpl : IPlayerService {
    override fun isPluginInstalled(): Boolean {
        return false
    }

    /**
     * Callers receive null every time and must handle it.
     */
    override fun obtainCurrentSdkHolder(): SdkHolderService? {
        return null
    }
}
