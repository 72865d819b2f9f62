/*
 * Prepares a JSON POST of a RealPersonRequest for a request builder and tags it with the gameBiz
 * value as the x-rpc-app_id header. It defers to the hotfix director when that director redirects.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

class AccountServiceBindRealPersonLambda(
    private val request: RealPersonRequest,
    private val gameBiz: String,
) : Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // post gets the entity itself, not a RequestBody, so turning it into bytes is left to that
        // post overload. gameBiz is sent exactly as passed.
        return builder.post(request).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "x-rpc-app_id" to gameBiz
        )
    }

    companion object {
        // Hotfix dispatcher; when it redirects, invoke is handed over to it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
