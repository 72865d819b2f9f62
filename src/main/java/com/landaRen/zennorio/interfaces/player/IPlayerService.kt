package com.landaren.zennorio.interfaces.player

import androidx.annotation.Keep
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService

/**
 * What the patch flow asks of the player: whether the streaming plugin is in place, and the
 * session holder that applies a patch.
 */
@Keep
interface IPlayerService {

    fun isPluginInstalled(): Boolean

    fun obtainCurrentSdkHolder(): SdkHolderService?
}
