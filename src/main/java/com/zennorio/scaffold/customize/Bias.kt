/*
 * Immutable pair of horizontal and vertical float biases, compared by value through the generated
 * data-class equality.
 */
package com.zennorio.scaffold.customize

import androidx.annotation.Keep
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Keep
data class Bias(
    val horizontalBias: Float,
    val verticalBias: Float
) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
