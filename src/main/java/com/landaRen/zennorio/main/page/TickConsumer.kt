/*
 * Consumes each Long emitted by the recharge callbacks' chain by clearing ZennoRioManager and then
 * preloading it again. The emitted value itself is ignored.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.functions.Consumer
import zennorio.launch.ZennoRioManager

object TickConsumer : Consumer<Long> {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun accept(t: Long) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("223dab30", 0)) {
            runtimeDirector.invocationDispatch("223dab30", 0, this, t)
            return
        }
        ZennoRioManager.clear()
        ZennoRioManager.preload()
    }
}
