package com.landaren.zennorio.bean

import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * All values are fixed at construction; equals and hashCode compare all three.
 */
data class NetworkInfo(
    val ping_result: Long,
    val bandwidth: Double,
    val bandwidth_KBps: Double
) {
    companion object {
        // Hotfix redirect hook, set by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null

    }

}
