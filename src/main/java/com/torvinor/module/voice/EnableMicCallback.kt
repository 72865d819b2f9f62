/*
 * Handles the permission result for turning the microphone on. True enables the mic through
 * VoxHandler; false sends the permission error to callback.
 */
package com.torvinor.module.voice

import com.landaren.combo.base.IInvokeCallback

internal class EnableMicCallback(
    private val callback: IInvokeCallback?
) : (Boolean) -> Unit {
    override fun invoke(hasPermission: Boolean) {
        if (hasPermission) {
            VoxHandler.enableMicInner(true, callback)
        } else {
            VoxHandler.permissionErrorCallback(callback)
        }
    }
}
