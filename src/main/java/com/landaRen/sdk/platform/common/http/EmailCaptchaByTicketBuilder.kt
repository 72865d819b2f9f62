/*
 * Posts an EmailCaptchaRequest object, leaving its conversion to the request builder. It adds JSON
 * Content-Type and Accept headers plus an x-rpc-risky header that holds riskyHeader unchanged.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class EmailCaptchaByTicketBuilder(private val checkEntity: EmailCaptchaRequest, private val riskyHeader: String) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // Only the builder is forwarded to the hook; checkEntity and riskyHeader are reachable
            // through the instance passed as this.
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        return builder.post(checkEntity)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json",
                "x-rpc-risky" to riskyHeader
            )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
