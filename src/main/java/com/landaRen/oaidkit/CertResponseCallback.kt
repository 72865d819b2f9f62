/*
 * Handles the certificate lookup response. A non-null result goes to OAIDModule.downloadCert, and
 * a null one is ignored. A failure is logged, reported to Kibana with the exception message, and
 * may trigger one more request.
 */
package com.landaren.oaidkit

import android.content.Context
import cert.CertResult
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.common.ComboResponseCallback
import com.torvinor.support.base.KibanaDataReport

internal class CertResponseCallback(
    private val context: Context,
    private val retry: Boolean
) : ComboResponseCallback<CertResult>() {

    override fun onSuccess(result: CertResult?) {
        result?.let {
            OAIDModule.downloadCert(context, it)
        }
    }

    override fun onFailure(code: Int, t: Throwable) {
        LogUtils.d("request oaid cert failed: ${t.message}")
        KibanaDataReport.getInstance().report(
            mapOf(
                "event" to "request_oaid_cert",
                "result" to "failed",
                "fail reason" to t.message
            )
        )
        // The second request is made with retry set to true, so it never starts another one. Each
        // fetchCert chain therefore makes at most two requests.
        if (!retry) OAIDModule.fetchCert(context, true)
    }
}
