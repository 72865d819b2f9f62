/*
 * Root customisation value that gathers separate style settings for dialogs, the float view, tips,
 * the network-status view, queue news and hint bubbles.
 */
package com.zennorio.scaffold.customize

import androidx.annotation.Keep
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class CustomizeConfig(
    val dialog: BaseDialogConfig,
    val floatView: FloatViewConfig,
    val tip: TipConfig,
    val netStatusView: NetStatusViewConfig,
    val queueNews: QueueNews,
    val hintBubble: HintBubble
) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
