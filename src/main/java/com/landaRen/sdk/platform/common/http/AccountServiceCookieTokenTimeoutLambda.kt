/*
 * Sets connect and whole-call timeouts on an OkHttpClient.Builder. Because this is a singleton
 * object, its director field is shared by every use, and a redirecting director replaces the
 * timeout setup.
 */
package com.landaRen.sdk.platform.common.http

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Lambda
import okhttp3.OkHttpClient

/**
 * CK登录接口
 */
object AccountServiceCookieTokenTimeoutLambda :
    Lambda<OkHttpClient.Builder>(1), Function1<OkHttpClient.Builder, OkHttpClient.Builder> {
    // Hotfix dispatcher; when it redirects, invoke is handed over to it
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val director = runtimeDirector
        if (director?.isRedirect(0) == true) {
            return director.invocationDispatch(0, this, arrayOf<Any?>(builder)) as OkHttpClient.Builder
        }
        // Both limits are 20 seconds, and the call timeout spans the whole call. For example, a
        // connect that takes 18 s leaves only 2 s for sending and reading.
        return builder.connectTimeout(20, TimeUnit.SECONDS).callTimeout(20, TimeUnit.SECONDS)
    }
}
