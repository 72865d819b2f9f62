/*
 * Applies a ModifyRealNameRequest to a builder as a JSON POST, giving post the typed object rather
 * than a RequestBody.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ModifyRealNameBuilder(val request: ModifyRealNameRequest) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    /**
     * The index 0 given to isRedirect and invocationDispatch must match, and a patch result that
     * is not an OkHttpRequestBuilder fails the cast.
     */
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        return builder.post(request)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
            )
    }
}
