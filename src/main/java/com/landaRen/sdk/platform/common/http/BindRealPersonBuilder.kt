/*
 * Posts a RealPersonRequest object as it is, leaving its conversion to the request builder. The
 * call is tagged with JSON headers plus an x-rpc-app_id header that carries gameBiz.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class BindRealPersonBuilder(private val request: RealPersonRequest, private val gameBiz: String) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // Only the builder is forwarded to the hook; request and gameBiz reach it just through
            // this instance.
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        return builder.post(request)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "x-rpc-app_id" to gameBiz
            )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
