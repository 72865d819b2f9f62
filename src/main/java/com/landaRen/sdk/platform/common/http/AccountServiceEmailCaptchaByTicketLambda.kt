/*
 * Prepares a JSON POST of an EmailCaptchaRequest and attaches riskyHeader as the x-rpc-risky
 * header. If the hotfix director redirects invoke, it supplies the builder instead.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

class AccountServiceEmailCaptchaByTicketLambda(
    private val checkEntity: EmailCaptchaRequest, private val riskyHeader: String,
) : Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // riskyHeader is sent verbatim. The entity goes to post directly, so its encoding is
        // decided by that post overload rather than here.
        return builder.post(checkEntity).headers(
            "Content-Type" to "application/json",
            "Accept" to "application/json",
            "x-rpc-risky" to riskyHeader,
        )
    }

    companion object {
        // Hotfix dispatcher; when it redirects, invoke is handed over to it
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
