/*
 * Turns a request builder into a JSON POST that carries a RequestBody supplied at construction,
 * unless the static hotfix director redirects the call.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda
import okhttp3.RequestBody

class AccountServiceCreateTicketLambda(private val body: RequestBody) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // Read into a local once so the null check and the dispatch cannot see different directors
        // if the field is reassigned.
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
