/*
 * Turns the enter-room network outcome into a ComboVoxApiEnterRoomResult for the wrapped callback.
 * A non-null entity becomes Success, and a null entity becomes Failure with code -10. A transport
 * failure passes its code and throwable message through as Failure. Each path first yields to the
 * hotfix runtime: index 0 for success and index 1 for failure.
 */
package com.torvinor.module.voice

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ComboVoxApiEnterRoomResponseCallback(
    private val callback: VoxHandler.IComboVoxApiEnterRoomCallback
) : ComboResponseCallback<VoxHandler.EnterRoomEntity?>() {
    override fun onSuccess(response: VoxHandler.EnterRoomEntity?) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(0, this, arrayOf(response))
            return@onSuccess
        }
        response?.let {
            ComboLog.d("comboVoxApiEnterRoom response success, response:$response")
            callback.onResult(
                VoxHandler.ComboVoxApiEnterRoomResult.Success(
                    data = it
                )
            )
        } ?: let {
            ComboLog.d("comboVoxApiEnterRoom response is null")
            callback.onResult(
                VoxHandler.ComboVoxApiEnterRoomResult.Failure(
                    errCode = -10,
                    errMsg = "enterRoomEntity is null"
                )
            )
        }
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(1, this, arrayOf(errCode, t))
            return@onFailure
        }
        // A throwable without a message gives an empty errMsg; the callback is told before the log
        // line is written.
        callback.onResult(
            VoxHandler.ComboVoxApiEnterRoomResult.Failure(
                errCode = errCode,
                errMsg = t.message ?: ""
            )
        )
        ComboLog.d("comboVoxApiEnterRoom failure, errCode: $errCode, throwable: $t")
    }

    companion object {
        // 由热修复运行时赋值
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
