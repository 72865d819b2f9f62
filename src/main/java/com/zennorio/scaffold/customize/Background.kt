/*
 * Immutable background style holding corner radii, a fill colour string, and the stroke's width
 * and colour.
 */
package com.zennorio.scaffold.customize

import androidx.annotation.Keep
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class Background(
    val radius: List<Int>,
    val solid: String,
    val strokeWidth: Int,
    val strokeColor: String
) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
