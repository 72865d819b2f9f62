/*
 * Configures a login request as a JSON POST of a ready body and adds a caller-supplied value as
 * the x-rpc-risky header.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody

class LoginBuilder(val body: RequestBody, val riskyHeader: String) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        // riskyHeader is passed through unchanged as the third header pair, after the two JSON
        // content headers.
        return builder.post(this.body)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "x-rpc-risky" to this.riskyHeader
            )
    }
}
