/*
 * Sets up a JSON POST on an OkHttpRequestBuilder from a map of string body parameters. Because it
 * is a one-argument function, it can be handed to whatever applies it to a builder, and that
 * caller keeps the builder it returns.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

/**
 * 免登录接口
 */
class AccountServiceAutoLoginLambda(private val bodyParams: Map<String, String>) :
    Lambda<OkHttpRequestBuilder>(1), Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        val director = runtimeDirector
        // A null director, or a false answer for index 0, falls through to the plain request setup
        // below.
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpRequestBuilder
        }
        return builder.post(bodyParams).headers(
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
