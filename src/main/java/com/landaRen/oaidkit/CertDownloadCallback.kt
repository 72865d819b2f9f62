/*
 * Logs only whether the certificate download succeeded; the error text is dropped.
 */
package com.landaren.oaidkit

import com.landaRen.support.utils.LogUtils

internal object CertDownloadCallback : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        LogUtils.d("download success: $success")
    }
}
