/*
 * Converts the enter-room network response into a ComboVoxApiEnterRoomResult for the given
 * callback and logs each outcome. A null entity counts as a failure with code -10. A transport
 * failure passes on its error code and the throwable's message.
 */
package com.torvinor.module.voice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.voice.VoxHandler.ComboVoxApiEnterRoomResult
import com.torvinor.module.voice.VoxHandler.EnterRoomEntity
import com.torvinor.module.voice.VoxHandler.IComboVoxApiEnterRoomCallback
import com.landaren.combo.common.ComboResponseCallback

internal class EnterRoomResponseCallback(
    private val callback: IComboVoxApiEnterRoomCallback
) : ComboResponseCallback<EnterRoomEntity>() {

    override fun onSuccess(entity: EnterRoomEntity?) {
        if (entity == null) {
            ComboLog.d("comboVoxApiEnterRoom response is null")
            callback.onResult(ComboVoxApiEnterRoomResult.Failure(-10,"enterRoomEntity is null"))
        } else {
            ComboLog.d("comboVoxApiEnterRoom response success, response:$entity")
            callback.onResult(ComboVoxApiEnterRoomResult.Success(entity))
        }
    }

    override fun onFailure(errorCode: Int, throwable: Throwable) {
        // A throwable without a message yields an empty message string, and the callback runs
        // before the log line is written.
        callback.onResult(ComboVoxApiEnterRoomResult.Failure(errorCode, throwable.message ?: ""))
        ComboLog.d("comboVoxApiEnterRoom failure, errCode: $errorCode, throwable: $throwable")
    }
}
