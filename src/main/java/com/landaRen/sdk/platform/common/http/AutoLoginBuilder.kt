/*
 * Posts the given string map and marks the exchange as JSON through its Content-Type and Accept
 * headers, unless a hook held in m__m claims the call first.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AutoLoginBuilder(private val bodyParams: Map<String, String>) :
    Function1<OkHttpRequestBuilder, OkHttpRequestBuilder> {
    override fun invoke(it: OkHttpRequestBuilder): OkHttpRequestBuilder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            // The hook's result is cast, so a hook that returns any other type throws
            // ClassCastException here.
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(it)) as OkHttpRequestBuilder
        }
        return it.post(bodyParams)
            .headers(
                "Content-Type" to "application/json",
                "Accept" to "application/json"
            )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

    }
}
