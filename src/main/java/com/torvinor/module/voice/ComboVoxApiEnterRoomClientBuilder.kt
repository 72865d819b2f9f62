/*
 * Adjusts the OkHttp client for the enter-room call: unless the hotfix runtime redirects index 0,
 * it caps the whole call at 3 seconds and turns off retrying after connection failures.
 */
package com.torvinor.module.voice

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object ComboVoxApiEnterRoomClientBuilder : (OkHttpClient.Builder) -> OkHttpClient.Builder {
    override fun invoke(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        // A redirected index 0 returns the runtime's builder instead, skipping both settings.
        m__m?.takeIf { it.isRedirect(0) }?.let {
            return@invoke it.invocationDispatch(0, this, arrayOf(builder)) as OkHttpClient.Builder
        }
        // callTimeout 为 3s，并去掉请求重试
        return builder
            .callTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
    }

    // 由热修复运行时赋值
    @JvmField
    var m__m: RuntimeDirector? = null
}
