/*
 * Declares the operations an SDK holder exposes to the rest of the app; every method is abstract,
 * so behaviour and call order come from the implementing class.
 */
package com.landaren.zennorio.interfaces.sdkholder

import android.app.Activity
import androidx.annotation.Keep
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule

/**
 * Keeps this interface and its member names through code shrinking, so callers that look it up by
 * name still find it.
 */
@Keep
interface ITorviNorHolder {

    /**
     * Returns nothing, so the caller learns how initialization went only through the passed
     * callback.
     */
    fun safeInit(checkLocalModel: IAccountModule.IAccountModuleInitCallback)

    fun invokeResultProcess(result: InvokeResult)

    fun gameBiz(): String

    fun voxPause()

    fun voxResume()

    fun clearDeferredDeeplink()

    fun showWithParams(
        params: String,
        callback: IUAModule.IUACallback,
        activityCallback: IUAModule.IUAActivityCallback
    )

    fun requestPermissionV2ForNative(activity: Activity, requestCode: Int)

    /**
     * The result is nullable, so callers must handle a missing value.
     */
    fun getDeferredDeeplink(): String?

    fun getCookieTokenCloud()

    fun getComboInvokeResultDispatchName(invokeResult: InvokeResult): String

}
