/*
 * Makes a request builder POST a body that HttpCompleteUtils.completeNotSign produces from a
 * HashMap of parameters, with JSON headers. The static hotfix director takes over instead when it
 * redirects invoke.
 */
package com.landaRen.sdk.platform.common.http

import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

class AccountServiceCookieTokenParamsLambda(private val params: HashMap<String, Any>) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        // completeNotSign runs at invoke time on the stored map reference, so entries put into the
        // map before invoke reach it. A redirect skips this call entirely.
        return builder.post(HttpCompleteUtils.completeNotSign(params)).headers(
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
