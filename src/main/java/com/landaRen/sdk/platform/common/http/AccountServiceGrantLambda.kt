/*
 * Sets a JSON POST with a fixed RequestBody on a request builder. The only other path hands the
 * call to the static hotfix director when it redirects index 0.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody

class AccountServiceGrantLambda(private val body: RequestBody) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // Content-Type and Accept both name JSON. The builder that headers returns, after post, is
        // the value the caller continues with.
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
