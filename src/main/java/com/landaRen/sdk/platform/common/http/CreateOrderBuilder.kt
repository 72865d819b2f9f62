/*
 * Posts the given RequestBody and sets three headers: JSON Content-Type and Accept, plus
 * skip_report_request with the literal value "true". A hook in m__m can take over instead.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.RequestBody

class CreateOrderBuilder(private val body: RequestBody) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // skip_report_request is sent on every call that is not redirected; its value is a fixed
        // string and is not taken from the body.
        return builder.post(body)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "skip_report_request" to "true"
            )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
