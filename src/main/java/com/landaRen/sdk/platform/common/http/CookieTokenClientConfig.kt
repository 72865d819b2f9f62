/*
 * Tunes an OkHttpClient builder in place by setting connect and whole-call timeouts of 20 seconds
 * each, then returns the same builder for chaining.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object CookieTokenClientConfig :
    Function1<OkHttpClient.Builder, OkHttpClient.Builder> {
    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // An installed hotfix patch may take over this call
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpClient.Builder
        }
        builder.connectTimeout(20, TimeUnit.SECONDS)
        // callTimeout bounds the whole call end to end, so a response that is still slow after a
        // quick connect fails at 20 seconds.
        builder.callTimeout(20, TimeUnit.SECONDS)
        return builder
    }

    @JvmField
    var m__m: RuntimeDirector? = null

}
