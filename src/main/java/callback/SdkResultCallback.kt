package callback

import com.sytarix.gamesdk.entity.WLPatchPluginUpdate
import com.sytarix.gamesdk.entity.WLPluginUpdate
import download.PluginUpdateCallback

/**
 * Hands the result code of an SDK update or rollback to [onResult].
 */
class SdkResultCallback(private val onResult: (Int) -> Unit) : PluginUpdateCallback {
    override fun onUpdateResult2(resultCode: Int, patchUpd: WLPatchPluginUpdate?, pluginUpd: WLPluginUpdate?, msg: String?) {
        onResult(resultCode)
    }
}
