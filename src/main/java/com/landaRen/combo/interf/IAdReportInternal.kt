/*
 * Internal ad-report contract that builds on the shared setup calls. It reads an app instance id
 * within a timeout, shows a consent banner and refreshes a blacklist config.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

internal interface IAdReportInternal : IComboModuleInterfaceRoot {

    /**
     * The result is nullable, so callers must handle a missing id.
     */
    fun getFirebaseAppInstanceId(timeout: Long): String?
    fun checkAndShowConsentBanner(isForce: String, callback: IInvokeCallback)
    fun refreshBlacklistConfig(needUploadEdid: Boolean, ttsRetryCount: Int)
}
