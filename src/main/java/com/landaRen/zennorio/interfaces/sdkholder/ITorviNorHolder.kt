package com.landaren.zennorio.interfaces.sdkholder

import androidx.annotation.Keep
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.interf.IAccountModule

/**
 * Kept so code shrinking never renames or strips this interface.
 */
@Keep
interface ITorviNorHolder {

    fun safeInit(checkLocalModel: IAccountModule.IAccountModuleInitCallback)

    fun invokeResultProcess(result: InvokeResult)

    fun gameBiz(): String

    fun voxPause()

    fun voxResume()

    fun clearDeferredDeeplink()

}
