/*
 * Makes a JSON POST from a ready body and sends lang in an X-Rpc-Language header, with no
 * x-rpc-risky value.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody

class ReactivateAccountBuilder(val body: RequestBody,val lang:String) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        // lang is forwarded verbatim; nothing here checks or normalizes it before it becomes the
        // header value.
        return builder.post(body)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "X-Rpc-Language" to lang
            )
    }
}
