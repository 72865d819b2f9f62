/*
 * Dialog styling that pairs a blur flag with the Background used to draw the dialog's surface.
 */
package com.zennorio.scaffold.customize

import androidx.annotation.Keep
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class BaseDialogConfig(
    val blur: Boolean,
    val background: Background
) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
