/*
 * Sets the supplied builder up for a JSON POST of a prebuilt body, adding no headers beyond the
 * two JSON ones.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody

class TaptapVerifyBuilder(val body: RequestBody) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    /**
     * Each builder class declares its own m__m, so patching this one does not affect
     * TaptapBindBuilder or the others.
     */
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        return builder.post(body)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
    }
}
