/*
 * Applies a POST of a ready RequestBody, with JSON Content-Type and Accept headers, to a request
 * builder. When the static director field is set and redirects index 0, it takes over the call
 * entirely.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody

class AccountServiceBindRealNameLambda(private val body: RequestBody) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // Copied to a local so the check and the dispatch use the same director even if the field
        // changes meanwhile.
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        return builder.post(body).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json"
        )
    }

    companion object {
        // Hotfix dispatcher; when it redirects, invoke is handed over to it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
