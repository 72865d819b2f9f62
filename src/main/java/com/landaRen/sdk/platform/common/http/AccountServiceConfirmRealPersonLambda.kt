/*
 * Builds the JSON POST for a ConfirmRealPersonRequest and adds the gameBiz value as the
 * x-rpc-app_id header alongside the JSON Content-Type and Accept headers. The hotfix director
 * takes over instead if it redirects.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

class AccountServiceConfirmRealPersonLambda(
    private val request: ConfirmRealPersonRequest,
    private val gameBiz: String,
) : Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        // With no director installed, or with isRedirect(0) false, the request is set up locally
        // below.
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // gameBiz is passed through unchanged, and the entity goes to post directly rather than as
        // a prebuilt RequestBody.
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
