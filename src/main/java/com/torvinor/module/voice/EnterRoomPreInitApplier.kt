/*
 * Applies settings queued before SDK init. On retCode 0 it takes the "range" and "pos" entries out
 * of the pre-init map and passes them to the realtime engine; other codes leave the map as it is.
 */
package com.torvinor.module.voice

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object EnterRoomPreInitApplier : (Int) -> Unit {
    override fun invoke(retCode: Int) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, arrayOf(retCode))
            return@invoke
        }
        if (retCode == 0) {
            // Removal happens before the cast, so an entry of the wrong type is still dropped.
            VoxHandler.PreInitRepository.run {
                (beforeSDKInitDataMap.remove("range") as? String)?.let {
                    VoxHandler.realtime().setSelfRecRange(it.toIntOrDefault())
                }
                (beforeSDKInitDataMap.remove("pos") as? IntArray)?.let {
                    VoxHandler.realtime().updateSelfPosition(it)
                }
            }
        }
    }

    // 由热修复运行时赋值
    @JvmField
    var m__m: RuntimeDirector? = null
}
