/*
 * Sets up a JSON POST of a prepared RequestBody on a request builder and adds a
 * skip_report_request header. It defers to the hotfix director whenever that director redirects
 * index 0.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody

class AccountServiceCreateOrderLambda(private val body: RequestBody) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // Header values are strings, so the third one is sent as the literal text true after the
        // two JSON headers.
        return builder.post(body).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "skip_report_request" to "true"
        )
    }

    companion object {
        // Hotfix dispatcher; when it redirects, invoke is handed over to it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
