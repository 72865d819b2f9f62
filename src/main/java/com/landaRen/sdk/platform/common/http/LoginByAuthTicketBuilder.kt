/*
 * Turns an already serialized request body into a JSON POST on the builder it is handed, with no
 * headers beyond the two JSON ones.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody

class LoginByAuthTicketBuilder(val body: RequestBody) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    /**
     * Null unless the patch runtime sets it; while it is null, invoke always takes the plain path
     * below.
     */
    companion object { @JvmField var m__m: RuntimeDirector? = null }
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // A hotfix patch may take over this call
        m__m?.takeIf { it.isRedirect(0) }?.let { return it.invocationDispatch(0, this, arrayOf<Any>(builder)) as OkHttpRequestBuilder }
        return builder.post(body)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
            )
    }
}
