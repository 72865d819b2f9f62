/*
 * Serves as a request-builder transform for real-person verification: unless a patch redirects it,
 * it posts the request body with JSON headers and gameBiz as the app id.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class VerifyRealPersonConfig(
    private val request: RealPersonRequest,
    private val gameBiz: String
) : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {

        val runtimeDirector = runtimeDirector

        // A hotfix patch may take over this call.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {

            // Cast back to the builder type; a patch returning anything else throws
            // ClassCastException.
            return runtimeDirector.invocationDispatch(0, this, arrayOf(builder)) as OkHttpRequestBuilder
        }

        return builder.post(request).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "x-rpc-app_id" to gameBiz
        )
    }
    companion object{

        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
